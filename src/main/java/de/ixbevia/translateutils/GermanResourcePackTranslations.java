/*
 * Supplies German replacement strings for translatable texts while the client's language code
 * starts with "en_", taken from de_de.json files and cached. source asks germanOverride, which
 * reads the translation key from the text; reloadIfDue then refreshes the shared entries map at
 * most once per five seconds before the lookup. load prefers a loose de_de.json file and otherwise
 * merges each non-vanilla lang/de_de.json resource, later files overwriting earlier keys.
 */
package de.ixbevia.translateutils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3298;

/** Liest deutsche Override-Texte aus lang/de_de.json der Ressourcenpakete. */
final class GermanResourcePackTranslations {
    private static final class_2960 GERMAN_LANGUAGE = class_2960.method_60655("minecraft", "lang/de_de.json");
    private static final long RELOAD_INTERVAL_MS = 5_000L;

    /**
     * Replaced as a whole and never changed in place, so lock-free readers see one complete map;
     * empty until the first load.
     */
    private static volatile Map<String, String> entries = Map.of();
    /**
     * Starts at zero, so the first lookup always triggers a load.
     */
    private static volatile long nextReload;

    private GermanResourcePackTranslations() {
    }

    /**
     * Ersetzt den angezeigten Text durch den deutschen Override, falls vorhanden; sonst bleibt er unveraendert.
     */
    static class_2561 source(class_2561 displayed) {
        if (displayed == null) return null;
        String german = germanOverride(displayed);
        // A blank override counts as absent, so an empty string in a pack never blanks out the
        // shown text.
        return german == null || german.isBlank() ? displayed : StylePreservingText.rebuild(displayed, german);
    }

    static String translationKey(class_2561 displayed) {
        // Null for null input and for any text whose content is not a class_2588.
        return displayed != null && displayed.method_10851() instanceof class_2588 content
            ? content.method_11022()
            : null;
    }

    static String germanOverride(class_2561 displayed) {
        String key = translationKey(displayed);
        if (key == null) return null;

        // Returns null unless the client and its method_1526 result exist and that result's
        // method_4669 string starts with "en_".
        class_310 client = class_310.method_1551();
        if (client == null || client.method_1526() == null
            || !client.method_1526().method_4669().startsWith("en_")) {
            return null;
        }

        reloadIfDue(client);
        return entries.get(key);
    }

    private static void reloadIfDue(class_310 client) {
        long now = System.currentTimeMillis();
        // The unlocked check keeps most calls cheap; it is repeated inside the lock because
        // another thread may have reloaded while this one waited.
        if (now < nextReload) return;

        synchronized (GermanResourcePackTranslations.class) {
            if (now < nextReload) return;
            // The deadline is set before loading, so a slow or failing load is not retried early;
            // a load at 12,000 ms blocks further loads until 17,000 ms.
            nextReload = now + RELOAD_INTERVAL_MS;

            Map<String, String> loaded = load(client);
            // Comparing first means an unchanged pack set neither swaps the map nor logs again
            // every five seconds.
            if (!loaded.equals(entries)) {
                entries = Map.copyOf(loaded);
                TranslateUtils.LOGGER.info("{} deutsche Resourcepack-Textoverride(s) fuer Items geladen.", entries.size());
            }
        }
    }

    private static Map<String, String> load(class_310 client) {
        Map<String, String> loaded = new LinkedHashMap<>();
        Path looseFile = client.method_1479().resolve("de_de.json");
        if (Files.isRegularFile(looseFile)) {
            try (Reader reader = Files.newBufferedReader(looseFile, StandardCharsets.UTF_8)) {
                merge(reader, loaded);
                // A readable loose file wins outright and the resource packs are not read; if
                // reading it fails, the code falls through to the packs.
                return loaded;
            } catch (Exception error) {
                TranslateUtils.LOGGER.warn("Resourcepack-de_de.json konnte nicht gelesen werden: {}", error.toString());
            }
        }
        try {
            for (class_3298 resource : client.method_1478().method_14489(GERMAN_LANGUAGE)) {
                // Vanilla-Sprachdatei ueberspringen, nur Ressourcenpakete zaehlen
                if (resource.method_45304() == client.method_45573()) continue;
                try (Reader reader = resource.method_43039()) {
                    merge(reader, loaded);
                }
            }
        } catch (Exception error) {
            TranslateUtils.LOGGER.warn("Deutsche Resourcepack-Texte konnten nicht gelesen werden: {}", error.toString());
        }
        return loaded;
    }

    private static void merge(Reader reader, Map<String, String> target) {
        JsonElement root = JsonParser.parseReader(reader);
        // A file whose root is not an object adds nothing.
        if (!root.isJsonObject()) return;
        JsonObject object = root.getAsJsonObject();
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            // Numbers, booleans, arrays and nested objects are skipped; a key seen again
            // overwrites the earlier file's value.
            if (entry.getValue().isJsonPrimitive() && entry.getValue().getAsJsonPrimitive().isString()) {
                target.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }
}
