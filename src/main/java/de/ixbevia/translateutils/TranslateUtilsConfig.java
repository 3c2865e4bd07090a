/*
 * Holds the mod's settings as one shared instance that is read lazily from a pretty-printed JSON
 * file in the Fabric config directory and written back by save. active() makes sure load runs at
 * most once per process, even when several threads call it first at the same moment. load falls
 * back to the field defaults when the file is missing, unreadable or parses to null. Changes made
 * to the fields, including acceptPrivacy, stay in memory until a caller invokes save.
 */
package de.ixbevia.translateutils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;

import net.fabricmc.loader.api.FabricLoader;

/** Einstellungen der Mod, gespeichert als JSON neben dem Uebersetzungscache. */
final class TranslateUtilsConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Volatile so that the unlocked first read in active() sees a fully built instance once
     * another thread has published one.
     */
    private static volatile TranslateUtilsConfig active;

    boolean enabled;
    boolean fullTranslationEnabled;
    String incomingSourceLanguage = "de";
    String incomingTargetLanguage = "en";
    int maxCharacters = 1_000;
    String apiUrl = "http://localhost:5000/translate";
    String apiKey = "";
    int timeoutMillis = 8_000;
    String translationBundleUrl = "https://ixbevia.example/api/v1/translate-utils/bundle";
    String protectedOriginalUsers = "";
    boolean protectedOriginalInline;
    String privacyAcceptedAt = "";

    /**
     * Double-checked: the fast path skips the lock once loaded, and the second null check inside
     * the lock stops two racing callers from both running load.
     */
    static TranslateUtilsConfig active() {
        TranslateUtilsConfig current = active;
        if (current == null) {
            synchronized (TranslateUtilsConfig.class) {
                if (active == null) active = load();
                current = active;
            }
        }
        return current;
    }

    /**
     * A null or blank timestamp means no consent; acceptPrivacy stores an ISO-8601 instant such as
     * "2024-…Z", which is never blank.
     */
    boolean privacyAccepted() {
        return privacyAcceptedAt != null && !privacyAcceptedAt.isBlank();
    }

    void acceptPrivacy() {
        privacyAcceptedAt = Instant.now().toString();
    }

    /**
     * Synchronized on the instance so that two saves of the same config do not interleave their
     * writes; a failure is only logged, never thrown.
     */
    synchronized void save() {
        Path file = file();
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, GSON.toJson(this), StandardCharsets.UTF_8);
        } catch (Exception error) {
            TranslateUtils.LOGGER.warn("Einstellungen konnten nicht gespeichert werden: {}", file, error);
        }
    }

    private static TranslateUtilsConfig load() {
        Path file = file();
        if (Files.isRegularFile(file)) {
            try {
                TranslateUtilsConfig loaded = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), TranslateUtilsConfig.class);
                // Gson yields null for empty content, so an empty file also falls through to the
                // defaults below.
                if (loaded != null) return loaded;
            } catch (Exception error) {
                TranslateUtils.LOGGER.warn("Einstellungen nicht lesbar, verwende Standardwerte: {}", file, error);
            }
        }
        TranslateUtilsConfig defaults = new TranslateUtilsConfig();
        // A file that exists but cannot be read now is kept; only a missing one is written with the defaults.
        if (Files.notExists(file)) defaults.save();
        return defaults;
    }

    /**
     * Resolves to <config dir>/ixbevia-translateutils/config.json, the path ScreenJobsTest reads
     * back.
     */
    private static Path file() {
        return FabricLoader.getInstance().getConfigDir().resolve("ixbevia-translateutils").resolve("config.json");
    }
}
