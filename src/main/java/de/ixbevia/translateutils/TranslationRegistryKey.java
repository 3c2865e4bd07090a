/*
 * Builds registry lookup keys by joining source and target language, kind, context (empty for
 * null) and normalized text with |, then lowercasing the whole key.
 */
package de.ixbevia.translateutils;

import java.util.Locale;

/** Schluessel eines freigegebenen Eintrags: Sprachpaar, Art, Kontext und normalisierter Quelltext. */
final class TranslationRegistryKey {
    private TranslationRegistryKey() {
    }

    static String create(String sourceLanguage, String targetLanguage, String kind, String contextKey, String text) {
        // For example ("DE", "en", "item", null, " Eisen  Barren ") gives "de|en|item||eisen
        // barren".
        return (sourceLanguage + "|" + targetLanguage + "|" + kind + "|" + (contextKey == null ? "" : contextKey)
                + "|" + normalize(text)).toLowerCase(Locale.ROOT);
    }

    static String normalize(String text) {
        return text == null ? "" : text.trim().replaceAll("\\s+", " ").toLowerCase(Locale.ROOT);
    }
}
