// Stand-in for IxbeVia's linked-account credentials, kept in <config dir>/ixbevia/account-link.json.
package de.ixbevia.verify;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public record AccountLinkCredentials(String endpointUrl, String deviceToken, int requestTimeoutSeconds) {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public static AccountLinkCredentials load() {
        Path file = file();
        try {
            if (Files.isRegularFile(file)) {
                AccountLinkCredentials read = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), AccountLinkCredentials.class);
                if (read != null) {
                    return new AccountLinkCredentials(read.endpointUrl() == null ? "" : read.endpointUrl(),
                            read.deviceToken() == null ? "" : read.deviceToken(), read.requestTimeoutSeconds());
                }
            }
        } catch (IOException | RuntimeException unreadable) {
            // An unreadable file counts as not linked.
        }
        return new AccountLinkCredentials("", "", 0);
    }

    /** Host helper: links the account. */
    public static void save(String endpointUrl, String deviceToken, int requestTimeoutSeconds) {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(new AccountLinkCredentials(endpointUrl, deviceToken, requestTimeoutSeconds)),
                    StandardCharsets.UTF_8);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("ixbevia").resolve("account-link.json");
    }
}
