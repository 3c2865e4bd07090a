/*
 * Parses a JSON translation bundle with Gson and accepts it only if the schema version, language
 * pair, entry count, content hash and each entry pass their checks. The hash is computed before
 * entries are validated, so a null entry still contributes empty fields to the hash and is only
 * rejected afterwards by validateEntry. Each entry's key must equal the key that
 * TranslationRegistryKey derives from the languages, kind, context key and source, and derived
 * keys must be unique. On success the parsed document is returned together with the raw JSON.
 */
package de.ixbevia.translateutils;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;

final class ApprovedTranslationBundle {
    static final int SCHEMA_VERSION = 1;
    static final int MAX_ENTRIES = 100_000;
    static final int MAX_SOURCE_LENGTH = 2_000;
    static final int MAX_TRANSLATION_LENGTH = 4_000;

    private static final Gson GSON = new Gson();
    /**
     * Entries whose kind string is not one of these names are rejected.
     */
    private static final Set<String> KINDS = Set.of(
            "ITEM_NAME", "ITEM_RARITY", "ITEM_LORE", "ITEM_STAT",
            "SCREEN_TITLE", "BOSS_BAR", "NPC_CHAT", "SYSTEM_CHAT",
            "ACTION_BAR", "TITLE", "SCOREBOARD", "TAB_HEADER_FOOTER",
            "IXBEVIA_REGION");

    static final class Document {
        int schemaVersion;
        long bundleVersion;
        String sourceLanguage;
        String targetLanguage;
        String generatedAt;
        List<Entry> entries;
        String sha256;
    }

    static final class Entry {
        String key;
        String kind;
        String contextKey;
        String source;
        String translation;
        int revision;
    }

    /**
     * Pairs the parsed document with the exact JSON text it came from.
     */
    record Loaded(Document document, String json) {}

    private ApprovedTranslationBundle() {
    }

    /**
     * expectedSource and expectedTarget must be non-null, because equals is called on them. Gson
     * parse errors are wrapped, so malformed JSON surfaces as IllegalArgumentException like every
     * other rejection here.
     */
    static Loaded parse(String json, String expectedSource, String expectedTarget) {
        if (json == null || json.isBlank()) throw new IllegalArgumentException("Leeres Übersetzungsbundle");
        final Document document;
        try {
            document = GSON.fromJson(json, Document.class);
        } catch (RuntimeException error) {
            throw new IllegalArgumentException("Ungültiges Übersetzungsbundle", error);
        }
        if (document == null || document.schemaVersion != SCHEMA_VERSION || document.bundleVersion < 0)
            throw new IllegalArgumentException("Nicht unterstütztes Bundle-Schema");
        if (!expectedSource.equals(document.sourceLanguage) || !expectedTarget.equals(document.targetLanguage))
            throw new IllegalArgumentException("Falsche Bundle-Sprachrichtung");
        if (document.entries == null || document.entries.size() > MAX_ENTRIES)
            throw new IllegalArgumentException("Ungültige Bundle-Einträge");
        // The stored hash must be 64 characters long, which is the length of hex SHA-256, and it
        // is compared case-insensitively against the lowercase hex that sha256 produces.
        String expectedHash = contentHash(document.entries);
        if (document.sha256 == null || document.sha256.length() != 64 || !document.sha256.equalsIgnoreCase(expectedHash))
            throw new IllegalArgumentException("Bundle-Hash ist ungültig");

        // Collects the derived keys of all entries, so a second entry that derives the same key
        // fails the add below.
        Set<String> keys = new HashSet<>();
        for (Entry entry : document.entries) {
            validateEntry(entry, document.sourceLanguage, document.targetLanguage, keys);
        }
        return new Loaded(document, json);
    }

    private static void validateEntry(Entry entry, String sourceLanguage, String targetLanguage,
            Set<String> keys) {
        // contextKey may be empty but not null, and it may have at most 255 characters. source and
        // translation must contain non-whitespace text.
        if (entry == null || !KINDS.contains(entry.kind) || entry.revision < 1
                || blank(entry.source) || blank(entry.translation)
                || entry.source.length() > MAX_SOURCE_LENGTH
                || entry.translation.length() > MAX_TRANSLATION_LENGTH
                || entry.contextKey == null || entry.contextKey.length() > 255)
            throw new IllegalArgumentException("Ungültiger Bundle-Eintrag");
        String expectedKey = TranslationRegistryKey.create(
                sourceLanguage, targetLanguage, entry.kind, entry.contextKey, entry.source);
        // The derived key, not the stored spelling, goes into the set, so entries whose stored
        // keys differ only in case still count as duplicates.
        if (entry.key == null || !entry.key.equalsIgnoreCase(expectedKey) || !keys.add(expectedKey))
            throw new IllegalArgumentException("Ungültiger oder doppelter Bundle-Schlüssel");
        // Number templates must compile, otherwise the bundle is rejected.
        if (TranslationNumberTemplate.CONTEXT_KEY.equals(entry.contextKey)) {
            TranslationNumberTemplate.compile(entry.kind, entry.source, entry.translation);
        }
    }

    private static boolean blank(String value) {
        return value == null || value.isBlank();
    }

    private static String sha256(String value) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception error) {
            throw new IllegalStateException("SHA-256 nicht verfügbar", error);
        }
    }

    /**
     * Starts with the header part "17:bundle-content-v1", then appends six parts per entry in list
     * order, with the revision as decimal text. A null entry adds six "0:" parts, so reordering,
     * adding or dropping entries changes the hash.
     */
    private static String contentHash(List<Entry> entries) {
        StringBuilder canonical = new StringBuilder();
        canonical.append(part("bundle-content-v1"));
        for (Entry entry : entries) {
            canonical.append(part(entry == null ? "" : entry.key));
            canonical.append(part(entry == null ? "" : entry.kind));
            canonical.append(part(entry == null ? "" : entry.contextKey));
            canonical.append(part(entry == null ? "" : entry.source));
            canonical.append(part(entry == null ? "" : entry.translation));
            canonical.append(part(entry == null ? "" : Integer.toString(entry.revision)));
        }
        return sha256(canonical.toString());
    }

    // Length-prefixed so that field boundaries cannot be shifted without changing the hash.
    private static String part(String value) {
        String safe = value == null ? "" : value;
        // The prefix counts UTF-8 bytes, not chars. For example, "ü" becomes "2:ü" and "ab"
        // becomes "2:ab".
        return safe.getBytes(StandardCharsets.UTF_8).length + ":" + safe;
    }
}
