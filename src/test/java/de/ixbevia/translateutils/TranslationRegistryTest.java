/*
 * Activates a hand-built approved document in TranslationRegistry and checks lookups by scope and
 * language pair, with case and spacing normalized, with a context key that falls back to the empty
 * one, and through number templates stored under TranslationNumberTemplate.CONTEXT_KEY. The
 * registry is reached only through static calls, so the @AfterEach clear keeps one test's entries
 * out of the next.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TranslationRegistryTest {
    private static ApprovedTranslationBundle.Entry entry(String kind, String contextKey, String source, String translation) {
        ApprovedTranslationBundle.Entry entry = new ApprovedTranslationBundle.Entry();
        // The key is upper-cased here, and the lookups below still find these entries.
        entry.key = TranslationRegistryKey.create("de", "en", kind, contextKey, source).toUpperCase();
        entry.kind = kind;
        entry.contextKey = contextKey;
        entry.source = source;
        entry.translation = translation;
        entry.revision = 1;
        return entry;
    }

    @AfterEach
    void clear() {
        TranslationRegistry.clear();
    }

    @Test
    void looksUpByKindContextAndTemplate() {
        ApprovedTranslationBundle.Document document = new ApprovedTranslationBundle.Document();
        document.bundleVersion = 3;
        document.sourceLanguage = "de";
        document.targetLanguage = "en";
        document.entries = new ArrayList<>(List.of(
                entry("TITLE", "", "Die Tore  öffnen", "The gates open"),
                entry("ITEM_STAT", "", "Scharf", "Sharp"),
                entry("BOSS_BAR", "arena", "Der Drache", "The arena dragon"),
                entry("BOSS_BAR", "", "Der Drache", "The dragon"),
                entry("ITEM_LORE", TranslationNumberTemplate.CONTEXT_KEY, "{n1:int} Münzen", "{n1} coins"),
                entry("ITEM_LORE", TranslationNumberTemplate.CONTEXT_KEY, "{n1:int}/{n2:int} Münzen", "{n1} of {n2} coins")));
        TranslationRegistry.activate(document);

        assertEquals(3, TranslationRegistry.version());
        // The entry has a double space and a capital D, the query a leading space and lower case,
        // and they still match.
        assertEquals("The gates open", TranslationRegistry.lookup(TranslationScope.TITLE, "de", "en", " die tore öffnen"));
        // Another scope or another target language gives null.
        assertNull(TranslationRegistry.lookup(TranslationScope.ACTION_BAR, "de", "en", "Die Tore öffnen"));
        assertNull(TranslationRegistry.lookup(TranslationScope.TITLE, "de", "fr", "Die Tore öffnen"));
        // An ITEM_STAT entry answers an ITEM_LORE lookup, so that scope also reaches ITEM_STAT
        // entries.
        assertEquals("Sharp", TranslationRegistry.lookup(TranslationScope.ITEM_LORE, "de", "en", "Scharf"));
        assertEquals("The arena dragon", TranslationRegistry.lookup(TranslationScope.BOSS_BAR, "de", "en", "Der Drache", "arena"));
        // No entry has context wald, so the entry with the empty context answers.
        assertEquals("The dragon", TranslationRegistry.lookup(TranslationScope.BOSS_BAR, "de", "en", "Der Drache", "wald"));
        // 3/4 Münzen fits only the two-slot template and 4 Münzen only the one-slot one.
        assertEquals("3 of 4 coins", TranslationRegistry.lookup(TranslationScope.ITEM_LORE, "de", "en", "3/4 Münzen"));
        assertEquals("4 coins", TranslationRegistry.lookup(TranslationScope.ITEM_LORE, "de", "en", "4 Münzen"));
        // The templates stay with their kind, so ITEM_NAME does not reach the ITEM_LORE ones.
        assertNull(TranslationRegistry.lookup(TranslationScope.ITEM_NAME, "de", "en", "4 Münzen"));
    }
}
