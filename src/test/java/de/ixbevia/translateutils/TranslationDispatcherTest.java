/*
 * Tests how TranslationDispatcher splits a combined batch answer and how it handles requests
 * against a TestHttp server that answers by request body. Text containing XUNIT is a batch and
 * gets an answer with no markers, fünf gets 429 while the counter is positive, and anything else
 * comes back prefixed with EN.
 */
package de.ixbevia.translateutils;

import com.google.gson.JsonParser;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TranslationDispatcherTest {
    @Test
    void splitCombinedToleratesMarkerVariantsAndRefusesMissingUnits() {
        // Markers are matched in any case, inside a line and with spaces between letters, as the
        // end marker shows; the text between them is trimmed into units.
        assertEquals(List.of("one", "two", "three"),
                TranslationDispatcher.splitCombined("XUNIT0X\none\nxunit1x two XUNIT2X\nthree\nXUNIT E N D X", 3));
        // With one unit expected, only the first is returned and the XUNIT7X part is left out.
        assertEquals(List.of("a"), TranslationDispatcher.splitCombined("XUNIT0X a XUNIT7X b", 1));
        // Fewer units than expected, or a null answer, throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> TranslationDispatcher.splitCombined("XUNIT0X a b", 2));
        assertThrows(IllegalStateException.class, () -> TranslationDispatcher.splitCombined(null, 1));
    }

    @Test
    void failedBatchIsSplitAndRateLimitIsRetried() throws Exception {
        AtomicInteger rateLimited = new AtomicInteger(1);
        AtomicInteger batches = new AtomicInteger();
        try (TestHttp server = new TestHttp(body -> {
            String q = JsonParser.parseString(body).getAsJsonObject().get("q").getAsString();
            if (q.contains("XUNIT")) {
                batches.incrementAndGet();
                return new Object[]{200, "{\"translatedText\":\"kaputt\"}"};
            }
            if (q.equals("fünf") && rateLimited.getAndDecrement() > 0) return new Object[]{429, "{}"};
            return new Object[]{200, "{\"translatedText\":\"EN " + q + "\"}"};
        })) {
            TranslateUtilsConfig config = new TranslateUtilsConfig();
            config.apiUrl = server.url("/translate");
            assertEquals("EN eins", TranslationDispatcher.submit(TranslationScope.TITLE, config, "eins").get(10, TimeUnit.SECONDS));
            // Two texts submitted together go out as one XUNIT request; its answer cannot be
            // split, yet both still get their own translations while the batch count stays 1, so
            // each was sent again alone.
            List<CompletableFuture<String>> batch = List.of(
                    TranslationDispatcher.submit(TranslationScope.TITLE, config, "zwei"),
                    TranslationDispatcher.submit(TranslationScope.TITLE, config, "drei"));
            assertEquals("EN zwei", batch.get(0).get(20, TimeUnit.SECONDS));
            assertEquals("EN drei", batch.get(1).get(20, TimeUnit.SECONDS));
            assertEquals(1, batches.get());

            // The first fünf request reads 1, leaves 0 and gets 429; the retry reads 0, leaves -1
            // and gets the translation, so -1 proves exactly one retry.
            assertEquals("EN fünf", TranslationDispatcher.submit(TranslationScope.TITLE, config, "fünf").get(20, TimeUnit.SECONDS));
            assertEquals(-1, rateLimited.get());
        }
    }
}
