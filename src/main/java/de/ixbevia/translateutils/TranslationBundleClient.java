/*
 * Downloads the approved translation bundle for a language pair, saves it through the store and
 * makes it live in the registry. sync() sends a GET that includes the store's saved ETag when one
 * exists. A 304 changes nothing, and a 200 body is size-checked, installed with its new ETag and
 * then activated. Any other status fails the returned future. The constructor validates the
 * endpoint, so a client only exists for HTTPS or for plain HTTP to a loopback host.
 */
package de.ixbevia.translateutils;

import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;

final class TranslationBundleClient {
    static final int MAX_BUNDLE_BYTES = 5 * 1024 * 1024;
    private final HttpClient http;
    private final URI endpoint;
    private final Duration timeout;
    private final TranslationBundleStore store;

    enum Result { UPDATED, NOT_MODIFIED }

    TranslationBundleClient(HttpClient http, URI endpoint, Duration timeout, TranslationBundleStore store) {
        this.http = http;
        this.endpoint = validate(endpoint);
        this.timeout = timeout;
        this.store = store;
    }

    CompletableFuture<Result> sync(String source, String target) {
        String separator = endpoint.getRawQuery() == null ? "?" : "&";
        URI uri = URI.create(endpoint + separator + "source=" + source + "&target=" + target);
        HttpRequest.Builder request = HttpRequest.newBuilder(uri)
            .GET()
            .timeout(timeout)
            .header("Accept", "application/json")
            .header("User-Agent", "IxbeVia-TranslateUtils/0.2.4");
        String etag = store.etag();
        // The store returns "" when it has no usable metadata, so the request is then
        // unconditional and the server must send the full bundle.
        if (!etag.isBlank()) {
            request.header("If-None-Match", etag);
        }
        return http.sendAsync(request.build(), HttpResponse.BodyHandlers.ofInputStream()).thenApply(response -> {
            if (response.statusCode() == 304) {
                // A body that is not read is still closed so the connection is released.
                close(response.body());
                return Result.NOT_MODIFIED;
            }
            if (response.statusCode() != 200) {
                close(response.body());
                throw new IllegalStateException("Bundle-Endpoint antwortet mit HTTP " + response.statusCode());
            }
            // A missing Content-Length yields -1 and passes this check; the header only allows
            // early rejection when it announces more than 5 MiB.
            long contentLength = response.headers().firstValueAsLong("Content-Length").orElse(-1L);
            if (contentLength > MAX_BUNDLE_BYTES) {
                close(response.body());
                throw new IllegalStateException("Bundle-Größe ist ungültig");
            }
            // readLimited reads at most one byte past the limit, so a body that omits its length
            // or understates it shows up as 5 MiB + 1 bytes and is rejected here; an empty body is
            // rejected too.
            byte[] data = readLimited(response.body());
            if (data == null || data.length == 0 || data.length > MAX_BUNDLE_BYTES) {
                throw new IllegalStateException("Bundle-Größe ist ungültig");
            }
            String json = new String(data, StandardCharsets.UTF_8);
            String newEtag = response.headers().firstValue("ETag").orElse("");
            ApprovedTranslationBundle.Loaded loaded = store.install(json, newEtag, source, target);
            // The registry switches only after install has written the bundle and its metadata, so
            // a failed write leaves the previously active bundle in place.
            TranslationRegistry.activate(loaded.document());
            return Result.UPDATED;
        });
    }

    private static byte[] readLimited(InputStream input) {
        if (input == null) return new byte[0];
        // The stream is closed even when reading fails, and a read error becomes an
        // IllegalStateException that fails the sync future.
        try (InputStream in = input) {
            return in.readNBytes(MAX_BUNDLE_BYTES + 1);
        } catch (Exception error) {
            throw new IllegalStateException("Übersetzungsbundle konnte nicht gelesen werden", error);
        }
    }

    private static void close(InputStream input) {
        if (input == null) return;
        try { input.close(); } catch (Exception ignored) { }
    }

    private static URI validate(URI uri) {
        if (uri == null || uri.getHost() == null || uri.getUserInfo() != null) {
            throw new IllegalArgumentException("Ungültige Bundle-URL");
        }
        boolean loopback = "localhost".equalsIgnoreCase(uri.getHost())
            || "127.0.0.1".equals(uri.getHost())
            || "::1".equals(uri.getHost());
        boolean https = "https".equalsIgnoreCase(uri.getScheme());
        boolean developmentHttp = loopback && "http".equalsIgnoreCase(uri.getScheme());
        if (!https && !developmentHttp) {
            throw new IllegalArgumentException("Bundle-URL benötigt HTTPS");
        }
        return uri;
    }
}
