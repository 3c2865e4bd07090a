package de.ixbevia.translateutils;

import com.google.gson.Gson;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/** Uploads only deliberate, allowlisted not-yet-seen UI fragments to IxbeVia. */
final class TranslationCandidateCollector {
    private static final int MAX_BATCH = 64;
    private static final Set<TranslationScope> ALLOWED = Set.of(
        TranslationScope.NPC_CHAT, TranslationScope.SYSTEM_CHAT, TranslationScope.BOSS_BAR,
        TranslationScope.ACTION_BAR, TranslationScope.TITLE,
        TranslationScope.SCOREBOARD, TranslationScope.TAB_HEADER_FOOTER,
        TranslationScope.IXBEVIA_REGION
    );
    private static final Set<TranslationScope> ADMIN_SCAN_ALLOWED = Set.of(
        TranslationScope.ITEM_NAME, TranslationScope.ITEM_LORE, TranslationScope.SCREEN_TITLE
    );
    private static final Gson GSON = new Gson();
    private static final Map<String, QueuedCandidate> QUEUE = new LinkedHashMap<>();
    private static final Set<String> SEEN = new LinkedHashSet<>();
    private static final AtomicBoolean SCHEDULED = new AtomicBoolean();
    private static volatile IxbeViaCompat.DeviceCredentials cachedCredentials;
    private static final ScheduledExecutorService EXECUTOR = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ixbevia-translation-candidates");
        thread.setDaemon(true);
        return thread;
    });
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(5))
        .followRedirects(HttpClient.Redirect.NEVER)
        .executor(EXECUTOR)
        .build();

    private record Candidate(String kind, String text, Map<String, String> context, String suggestedTranslation, String provider) {
    }

    private record QueuedCandidate(String source, Candidate candidate) {
    }

    private record Document(int schemaVersion, String sourceLanguage, String targetLanguage, String clientVersion,
                            String source, List<Candidate> candidates) {
    }

    private TranslationCandidateCollector() {
    }

    static void observe(TranslationScope scope, String text) {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        boolean adminScan = TranslationAdminCapture.enabled();
        if (!uploadScopeAllowed(scope, adminScan) || text == null || text.isBlank() || text.length() > ApprovedTranslationBundle.MAX_SOURCE_LENGTH
                || !config.privacyAccepted()) {
            return;
        }
        String source = adminScan ? "TRANSLATE_UTILS_ADMIN_SCAN" : "TRANSLATE_UTILS";
        enqueue(scope, text, null, source);
    }

    static void suggest(TranslationScope scope, String text, String translation) {
        boolean adminScan = TranslationAdminCapture.enabled();
        if (!uploadScopeAllowed(scope, adminScan)) return;
        enqueue(scope, text, translation, adminScan ? "TRANSLATE_UTILS_ADMIN_SCAN" : "TRANSLATE_UTILS");
    }

    /** Queues local DE->EN cache entries as suggestions and returns how many were queued. */
    static int syncCachedSuggestions(List<TranslationCache.CachedTranslation> entries) {
        int queued = 0;
        for (TranslationCache.CachedTranslation entry : entries) {
            if (!"de".equals(entry.sourceLanguage()) || !"en".equals(entry.targetLanguage())
                    || !cacheSuggestionAllowed(entry.scope())) continue;
            if (enqueue(entry.scope(), entry.original(), entry.translation(), "TRANSLATE_UTILS_LIBRE_CACHE")) queued++;
        }
        return queued;
    }

    private static boolean enqueue(TranslationScope scope, String text, String translation, String source) {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        if (text == null || text.isBlank() || text.length() > ApprovedTranslationBundle.MAX_SOURCE_LENGTH || !config.privacyAccepted()) return false;
        if (translation != null && (translation.isBlank() || translation.length() > ApprovedTranslationBundle.MAX_TRANSLATION_LENGTH
                || TranslationRegistryKey.normalize(text).equals(TranslationRegistryKey.normalize(translation))
                || !ProperNameProtector.preservesNames(text, translation))) return false;
        String key = source + '\u0000' + scope.name() + '\u0000' + TranslationRegistryKey.normalize(text)
            + (translation == null ? "\u0000candidate" : "\u0000suggestion");
        synchronized (QUEUE) { if (SEEN.contains(key)) return false; }
        if (!IxbeViaCompat.isOnOttonien()) return false;
        // Text that still contains a known name is never uploaded.
        if (ProperNameProtector.containsKnownName(text)) return false;

        synchronized (QUEUE) {
            if (SEEN.contains(key) || QUEUE.size() >= 5000 || SEEN.size() >= 20000) return false;
            SEEN.add(key);
            QUEUE.put(key, new QueuedCandidate(source, new Candidate(
                scope.name(), text, Map.of(), translation, translation == null ? null : "LIBRETRANSLATE"
            )));
        }
        if (SCHEDULED.compareAndSet(false, true)) EXECUTOR.schedule(TranslationCandidateCollector::flush, 3, TimeUnit.SECONDS);
        return true;
    }

    static boolean uploadScopeAllowed(TranslationScope scope) {
        return ALLOWED.contains(scope);
    }

    /** Admin scans additionally allow item and screen title scopes. */
    static boolean uploadScopeAllowed(TranslationScope scope, boolean adminScan) {
        return ALLOWED.contains(scope) || adminScan && ADMIN_SCAN_ALLOWED.contains(scope);
    }

    static boolean cacheSuggestionAllowed(TranslationScope scope) {
        return ALLOWED.contains(scope) || ADMIN_SCAN_ALLOWED.contains(scope);
    }

    static CompletableFuture<Boolean> checkAdminAccess() {
        IxbeViaCompat.DeviceCredentials credentials = credentials();
        if (!credentials.linked()) return CompletableFuture.completedFuture(false);
        try {
            HttpRequest request = HttpRequest.newBuilder(endpoint(credentials.endpointUrl(), "api/v1/translate-utils/admin-access"))
                .timeout(Duration.ofSeconds(credentials.timeoutSeconds()))
                .header("Accept", "application/json")
                .header("Authorization", "Bearer " + credentials.deviceToken())
                .header("User-Agent", "IxbeVia-TranslateUtils/0.2.4").GET().build();
            return HTTP.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                .handle((response, error) -> error == null && response != null && response.statusCode() / 100 == 2);
        } catch (RuntimeException error) {
            return CompletableFuture.completedFuture(false);
        }
    }

    /** Disables admin capture, drops queued candidates and stops the upload worker. */
    static void shutdown() {
        TranslationAdminCapture.disable();
        cachedCredentials = null;
        synchronized (QUEUE) { QUEUE.clear(); SEEN.clear(); }
        EXECUTOR.shutdownNow();
    }

    private static void flush() {
        List<Candidate> batch = new ArrayList<>(MAX_BATCH);
        List<String> batchKeys = new ArrayList<>(MAX_BATCH);
        String source = null;
        synchronized (QUEUE) {
            Iterator<Map.Entry<String, QueuedCandidate>> iterator = QUEUE.entrySet().iterator();
            while (iterator.hasNext() && batch.size() < MAX_BATCH) {
                Map.Entry<String, QueuedCandidate> entry = iterator.next();
                QueuedCandidate queued = entry.getValue();
                if (source == null) source = queued.source();
                if (!source.equals(queued.source())) continue;
                batch.add(queued.candidate());
                batchKeys.add(entry.getKey());
                iterator.remove();
            }
        }
        SCHEDULED.set(false);
        if (batch.isEmpty()) return;
        IxbeViaCompat.DeviceCredentials credentials = credentials();
        if (!credentials.linked()) {
            allowRetry(batchKeys);
            return;
        }

        try {
            try {
                URI endpoint = endpoint(credentials.endpointUrl(), "api/v1/translate-utils/candidates");
                String body = GSON.toJson(new Document(2, "de", "en", "0.2.4", source, List.copyOf(batch)));
                HttpRequest request = HttpRequest.newBuilder(endpoint)
                    .timeout(Duration.ofSeconds(credentials.timeoutSeconds()))
                    .header("Accept", "application/json")
                    .header("Content-Type", "application/json")
                    .header("Authorization", "Bearer " + credentials.deviceToken())
                    .header("User-Agent", "IxbeVia-TranslateUtils/0.2.4")
                    .POST(HttpRequest.BodyPublishers.ofString(body, StandardCharsets.UTF_8)).build();
                HTTP.sendAsync(request, HttpResponse.BodyHandlers.discarding())
                    .whenComplete((response, error) -> {
                        if (response != null && response.statusCode() == 401) cachedCredentials = null;
                        if (error != null || response == null || response.statusCode() / 100 != 2) {
                            allowRetry(batchKeys);
                            TranslateUtils.LOGGER.debug("Translation-Candidate-Batch nicht angenommen.");
                        }
                    });
            } catch (RuntimeException error) {
                // Invalid endpoint or request: allow a retry and log quietly.
                allowRetry(batchKeys);
                TranslateUtils.LOGGER.debug("Translation-Candidate-Batch verworfen: {}", error.getClass().getSimpleName());
            }
        } finally {
            // Schedule the next batch if more candidates are waiting.
            synchronized (QUEUE) {
                if (!QUEUE.isEmpty() && SCHEDULED.compareAndSet(false, true)) {
                    EXECUTOR.schedule(TranslationCandidateCollector::flush, 3, TimeUnit.SECONDS);
                }
            }
        }
    }

    private static void allowRetry(List<String> keys) {
        synchronized (QUEUE) { SEEN.removeAll(keys); }
    }

    private static IxbeViaCompat.DeviceCredentials credentials() {
        IxbeViaCompat.DeviceCredentials current = cachedCredentials;
        if (current != null && current.linked()) return current;
        current = IxbeViaCompat.deviceCredentials();
        if (current.linked()) cachedCredentials = current;
        return current;
    }

    /** Accepts only https URLs (or http on loopback) without user info, query or fragment. */
    private static URI endpoint(String base, String relativePath) {
        URI uri = URI.create(base);
        String host = uri.getHost();
        boolean loopback = "localhost".equalsIgnoreCase(host) || "127.0.0.1".equals(host) || "::1".equals(host);
        if (host == null || uri.getUserInfo() != null || uri.getQuery() != null || uri.getFragment() != null
                || !("https".equalsIgnoreCase(uri.getScheme())
                    || loopback && "http".equalsIgnoreCase(uri.getScheme()))) {
            throw new IllegalArgumentException("Ungültiger Candidate-Endpunkt");
        }
        String path = uri.getPath() == null ? "" : uri.getPath();
        if (!path.endsWith("/")) path = path + "/";
        return URI.create(uri.getScheme() + "://" + uri.getAuthority() + path).resolve(relativePath);
    }
}
