/*
 * Exercises TranslationCache through open, put, flush, remove and clear on a temporary file, then
 * opens hand-written files to check what loading keeps and what it drops.
 */
package de.ixbevia.translateutils;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import static org.junit.jupiter.api.Assertions.*;

class TranslationCacheTest {
    @Test
    void keepsPersistentScopesAcrossFlushLoadAndRemove(@TempDir Path directory) throws Exception {
        Path file = directory.resolve("translations.json");
        TranslationCache cache = TranslationCache.open(file);
        cache.put(TranslationScope.TITLE, "de", "en", "Hallo", "Hello");
        cache.put(TranslationScope.PLAYER_CHAT, "de", "en", "Na du", "Hey you");
        cache.put(TranslationScope.TITLE, "de", "en", "Leer", " ");
        cache.flush();

        TranslationCache reloaded = TranslationCache.open(file);
        assertEquals("Hello", reloaded.get(TranslationScope.TITLE, "de", "en", "Hallo"));
        assertNull(reloaded.get(TranslationScope.PLAYER_CHAT, "de", "en", "Na du"));
        // Only the TITLE entry survives the reload: the PLAYER_CHAT entry and the blank
        // translation are both gone.
        assertEquals(1, reloaded.size());
        reloaded.remove(TranslationScope.TITLE, "de", "en", "Hallo");
        reloaded.flush();
        assertEquals(0, TranslationCache.open(file).size());

        Files.writeString(file, "{\"schemaVersion\":1,\"entries\":[{\"scope\":\"GONE\",\"sourceLanguage\":\"de\",\"targetLanguage\":\"en\","
                + "\"original\":\"a\",\"translation\":\"b\"},{\"scope\":\"TITLE\",\"sourceLanguage\":\"de\",\"targetLanguage\":\"en\","
                + "\"original\":\"Tag\",\"translation\":\"Day\"}]}");
        // The entry with unknown scope GONE is skipped while the valid one after it still loads.
        assertEquals("Day", TranslationCache.open(file).snapshot().getFirst().translation());
        Files.writeString(file, "{\"schemaVersion\":2,\"entries\":[{\"scope\":\"TITLE\",\"sourceLanguage\":\"de\","
                + "\"targetLanguage\":\"en\",\"original\":\"Tag\",\"translation\":\"Day\"}]}");
        // A file with schemaVersion 2 loads nothing.
        assertEquals(0, TranslationCache.open(file).size());
        Files.writeString(file, "kaputt");
        TranslationCache broken = TranslationCache.open(file);
        broken.put(TranslationScope.TITLE, "de", "en", "Nacht", "Night");
        // A cache opened from unparsable text starts empty, and clear is expected to leave a file
        // that opens empty too.
        broken.clear();
        assertEquals(0, TranslationCache.open(file).size());
    }
}
