/*
 * Posts one text to a LibreTranslate /translate endpoint and returns a future of the translated
 * string. Each call builds a JSON body with q, source, target, format text and the configured
 * api_key. It sends that body to config.apiUrl through one shared HttpClient, whose executor is a
 * cached pool of daemon threads. The future completes with translatedText, or fails on a transport
 * error or timeout, a non-2xx status, or a body without a primitive translatedText.
 */
package de.ixbevia.translateutils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Minimaler Client fuer den /translate-Endpunkt eines LibreTranslate-Servers. */
final class LibreTranslateClient {
    private static final Gson GSON = new Gson();
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ixbevia-libretranslate");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Redirects are not followed, so a 3xx answer fails the status check below.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(4))
        .followRedirects(HttpClient.Redirect.NEVER)
        .executor(EXECUTOR)
        .build();

    private LibreTranslateClient() {
    }

    static CompletableFuture<String> translate(TranslateUtilsConfig config, String text, String source, String target) {
        return translate(config, text, source, target, config.timeoutMillis);
    }

    static CompletableFuture<String> translate(TranslateUtilsConfig config, String text, String source, String target,
            int timeoutMillis) {
        JsonObject body = new JsonObject();
        body.addProperty("q", text);
        body.addProperty("source", source);
        body.addProperty("target", target);
        body.addProperty("format", "text");
        body.addProperty("api_key", config.apiKey);
        // Math.max keeps the request timeout at least 1 ms, since HttpRequest rejects zero or
        // negative durations: timeoutMillis 0 becomes 1 ms.
        HttpRequest request = HttpRequest.newBuilder(URI.create(config.apiUrl))
            .timeout(Duration.ofMillis(Math.max(1, timeoutMillis)))
            .header("Accept", "application/json")
            .header("Content-Type", "application/json")
            .header("User-Agent", "IxbeVia-TranslateUtils/0.2.4")
            .POST(HttpRequest.BodyPublishers.ofString(GSON.toJson(body), StandardCharsets.UTF_8))
            .build();
        return HTTP.sendAsync(request, HttpResponse.BodyHandlers.ofString(StandardCharsets.UTF_8)).thenApply(response -> {
            // Integer division accepts only 200 to 299; for example 429 / 100 = 4, which fails.
            if (response.statusCode() / 100 != 2) {
                throw new IllegalStateException("LibreTranslate antwortet mit HTTP " + response.statusCode());
            }
            // A body that is not JSON makes Gson throw and fails the future; an empty body gives
            // null.
            JsonObject answer = GSON.fromJson(response.body(), JsonObject.class);
            if (answer == null || !answer.has("translatedText") || !answer.get("translatedText").isJsonPrimitive()) {
                throw new IllegalStateException("LibreTranslate-Antwort ohne translatedText");
            }
            return answer.get("translatedText").getAsString();
        });
    }
}
