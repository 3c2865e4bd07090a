// Stand-in for IxbeVia's linked-account credentials, kept in <config dir>/ixbevia/account-link.json.
package de.ixbevia.verify;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public record AccountLinkCredentials(String endpointUrl, String deviceToken, int requestTimeoutSeconds) {
    private static final Gson GSON = new Gson();

    // A missing or unreadable file counts as not linked.
    public static AccountLinkCredentials load() {
        try {
            return GSON.fromJson(Files.readString(file()), AccountLinkCredentials.class);
        } catch (IOException | RuntimeException unreadable) {
            return new AccountLinkCredentials("", "", 0);
        }
    }

    /** Links the account. */
    public static void save(String endpointUrl, String deviceToken, int requestTimeoutSeconds) {
        try {
            Files.createDirectories(file().getParent());
            Files.writeString(file(), GSON.toJson(new AccountLinkCredentials(endpointUrl, deviceToken, requestTimeoutSeconds)));
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("ixbevia").resolve("account-link.json");
    }
}
