/*
 * Checks ApprovedTranslationBundle.parse against de→en bundles built here rather than loaded from
 * files. entry derives each key with TranslationRegistryKey.create, and bundle computes the sha256
 * over a length-prefixed canonical string of the entries, so a valid bundle can be produced and
 * then broken one rule at a time. changed edits a parsed copy without recomputing the hash, and
 * refused asserts an IllegalArgumentException whose message contains a given fragment.
 */
package de.ixbevia.translateutils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ApprovedTranslationBundleTest {
    /**
     * Revision 1 is accepted, while the test below shows that revision 0 is refused.
     */
    static JsonObject entry(String kind, String contextKey, String source, String translation) {
        JsonObject entry = new JsonObject();
        entry.addProperty("key", TranslationRegistryKey.create("de", "en", kind, contextKey, source));
        entry.addProperty("kind", kind);
        entry.addProperty("contextKey", contextKey);
        entry.addProperty("source", source);
        entry.addProperty("translation", translation);
        entry.addProperty("revision", 1);
        return entry;
    }

    /** A bundle with a correct content hash over the given entries. */
    static String bundle(JsonObject... entries) {
        JsonObject document = new JsonObject();
        document.addProperty("schemaVersion", 1);
        document.addProperty("bundleVersion", 7);
        document.addProperty("sourceLanguage", "de");
        document.addProperty("targetLanguage", "en");
        JsonArray array = new JsonArray();
        // The canonical text is the "bundle-content-v1" tag followed by each entry's six fields in
        // a fixed order, each written as UTF-8 byte length, colon and value. For example, "Münzen"
        // becomes "7:Münzen" because ü takes two bytes, and the prefixes keep "ab"+"c" ("2:ab1:c")
        // distinct from "a"+"bc" ("1:a2:bc").
        StringBuilder canonical = new StringBuilder(part("bundle-content-v1"));
        for (JsonObject entry : entries) {
            array.add(entry);
            // The field order here must match the order parse hashes in; the numeric revision 1
            // reads back as "1" through getAsString.
            for (String field : new String[]{"key", "kind", "contextKey", "source", "translation", "revision"})
                canonical.append(part(entry.get(field).getAsString()));
        }
        document.add("entries", array);
        try {
            // HexFormat.of() writes lowercase hex.
            document.addProperty("sha256", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(canonical.toString().getBytes(StandardCharsets.UTF_8))));
        } catch (Exception error) {
            // Rethrown unchecked so that bundle can be called inside test expressions without a
            // throws clause.
            throw new IllegalStateException(error);
        }
        return document.toString();
    }

    private static String part(String value) {
        return value.getBytes(StandardCharsets.UTF_8).length + ":" + value;
    }

    /**
     * Only the document's top-level fields change here. Since the hash covers only the entries,
     * edits to schemaVersion or targetLanguage must be caught by their own checks, not by the
     * hash.
     */
    private static String changed(String json, Consumer<JsonObject> change) {
        JsonObject document = new Gson().fromJson(json, JsonObject.class);
        change.accept(document);
        return document.toString();
    }

    private static void refused(String json, String message) {
        IllegalArgumentException error = assertThrows(IllegalArgumentException.class,
                () -> ApprovedTranslationBundle.parse(json, "de", "en"));
        // The actual message is passed as the failure text, so a mismatch shows what parse
        // reported.
        assertTrue(error.getMessage().contains(message), error.getMessage());
    }

    @Test
    void validBundleIsAcceptedWithKeysComparedIgnoringCase() {
        JsonObject upper = entry("TITLE", "", "Der Winter naht", "Winter is coming");
        upper.addProperty("key", upper.get("key").getAsString().toUpperCase());
        String json = bundle(upper, entry("ITEM_LORE", TranslationNumberTemplate.CONTEXT_KEY, "{n1:int} Münzen", "{n1} coins"));
        ApprovedTranslationBundle.Loaded loaded = ApprovedTranslationBundle.parse(json, "de", "en");
        assertEquals(7, loaded.document().bundleVersion);
        assertEquals(2, loaded.document().entries.size());
    }

    @Test
    void documentLevelChecksRefuseTheBundle() {
        String valid = bundle(entry("TITLE", "", "Der Winter naht", "Winter is coming"));
        refused(" ", "Leeres");
        refused("{not json", "Ungültiges Übersetzungsbundle");
        refused(changed(valid, document -> document.addProperty("schemaVersion", 2)), "Schema");
        refused(changed(valid, document -> document.addProperty("targetLanguage", "fr")), "Sprachrichtung");
        refused(changed(valid, document -> document.remove("entries")), "Einträge");
        refused(changed(valid, document -> document.addProperty("sha256", "0".repeat(64))), "Hash");
    }

    @Test
    void entryChecksRefuseTheBundle() {
        // Entry-level refusals: kind CHAT, a key built from another source, a second entry whose
        // source " hallo " normalises to the same key as "Hallo", revision 0, and a template that
        // starts at {n2} without {n1}. The message is not checked for the last one.
        refused(bundle(entry("CHAT", "", "Hallo", "Hello")), "Bundle-Eintrag");
        JsonObject wrongKey = entry("TITLE", "", "Hallo", "Hello");
        wrongKey.addProperty("key", "de|en|title||tschüss");
        refused(bundle(wrongKey), "Schlüssel");
        refused(bundle(entry("TITLE", "", "Hallo", "Hello"), entry("TITLE", "", " hallo ", "Hi")), "doppelter");
        JsonObject stale = entry("TITLE", "", "Hallo", "Hello");
        stale.addProperty("revision", 0);
        refused(bundle(stale), "Bundle-Eintrag");
        assertThrows(IllegalArgumentException.class, () -> ApprovedTranslationBundle.parse(
                bundle(entry("ITEM_LORE", TranslationNumberTemplate.CONTEXT_KEY, "{n2:int} Münzen", "{n2} coins")), "de", "en"));
    }
}
