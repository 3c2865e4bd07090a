/*
 * Runs LibreTranslateClient against a local TestHttp server whose handler records each JSON
 * request and answers according to its "q" text: HTTP 429 for "zu viel", a 1.5-second delay for
 * "langsam", and a fixed translation otherwise. The test checks the result, the exact request
 * body, the error message for a failed status and a client-side timeout.
 */
package de.ixbevia.translateutils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.http.HttpTimeoutException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LibreTranslateClientTest {
    @Test
    void postsTheRequestAndReadsTheAnswerOrTheFailure() throws Exception {
        AtomicReference<JsonObject> seen = new AtomicReference<>();
        try (TestHttp server = new TestHttp(body -> {
            JsonObject request = JsonParser.parseString(body).getAsJsonObject();
            seen.set(request);
            if (request.get("q").getAsString().equals("zu viel")) return new Object[]{429, "{}"};
            if (request.get("q").getAsString().equals("langsam")) {
                try { Thread.sleep(1_500); } catch (InterruptedException ignored) { }
            }
            return new Object[]{200, "{\"translatedText\":\"Good morning\"}"};
        })) {
            // A fresh config instead of active(), so no file is read; only the URL and key differ
            // from the defaults.
            TranslateUtilsConfig config = new TranslateUtilsConfig();
            config.apiUrl = server.url("/translate");
            config.apiKey = "schluessel";
            assertEquals("Good morning", LibreTranslateClient.translate(config, "Guten Morgen", "de", "en").get(5, TimeUnit.SECONDS));
            // The body is compared as a string, so the field order q, source, target, format,
            // api_key is part of the check.
            assertEquals("{\"q\":\"Guten Morgen\",\"source\":\"de\",\"target\":\"en\",\"format\":\"text\",\"api_key\":\"schluessel\"}",
                    seen.get().toString());

            ExecutionException limited = assertThrows(ExecutionException.class,
                    () -> LibreTranslateClient.translate(config, "zu viel", "de", "en").get(5, TimeUnit.SECONDS));
            // The status appears in the failure's message as "HTTP 429".
            assertTrue(limited.getCause().getMessage().contains("HTTP 429"));
            ExecutionException slow = assertThrows(ExecutionException.class,
                    () -> LibreTranslateClient.translate(config, "langsam", "de", "en", 200).get(5, TimeUnit.SECONDS));
            assertInstanceOf(HttpTimeoutException.class, slow.getCause());
        }
    }
}
