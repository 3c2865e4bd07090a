/*
 * Connects the bundle pieces for the whole process through one store in the default directory, one
 * daemon worker thread that serves as the HTTP client's executor, and a flag that allows only one
 * sync at a time. activate() first loads any stored bundle into the registry so translations work
 * without the network, then starts a sync. syncNow() checks consent, the feature switch and the
 * de-to-en pair, builds a client from the current config, and logs the outcome when the future
 * completes. shutdown() stops the worker thread.
 */
package de.ixbevia.translateutils;

import java.net.URI;
import java.net.http.HttpClient;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

final class TranslationBundleSync {
    private static final TranslationBundleStore STORE = TranslationBundleStore.openDefault();
    /**
     * The thread is a daemon, so a pending download never keeps the JVM alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ixbevia-translation-bundle");
        thread.setDaemon(true);
        return thread;
    });
    /**
     * Redirects are never followed, so the response has to come from the validated endpoint
     * itself.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(4))
        .followRedirects(HttpClient.Redirect.NEVER)
        .executor(EXECUTOR)
        .build();
    private static final AtomicBoolean RUNNING = new AtomicBoolean();

    private TranslationBundleSync() {
    }

    static void initialize() {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        if (canActivate(config)) activate();
    }

    static void activate() {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        if (!canActivate(config)) return;
        // Loading the stored bundle before the sync means the last installed version stays active
        // even when the download fails.
        ApprovedTranslationBundle.Loaded local = STORE.load(config.incomingSourceLanguage, config.incomingTargetLanguage);
        if (local != null) TranslationRegistry.activate(local.document());
        syncNow();
    }

    static CompletableFuture<TranslationBundleClient.Result> syncNow() {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        if (!config.privacyAccepted()) {
            return CompletableFuture.failedFuture(new IllegalStateException("Datenschutzeinwilligung fehlt"));
        }
        if (!config.fullTranslationEnabled) {
            return CompletableFuture.failedFuture(new IllegalStateException("Serveranzeigen-Übersetzung ist deaktiviert"));
        }
        if (!supportsRegistryPair(config)) {
            return CompletableFuture.failedFuture(new IllegalStateException("Zentrales Bundle unterstützt derzeit nur Deutsch nach Englisch"));
        }
        // A call made while a sync is in flight starts no request and completes at once with
        // NOT_MODIFIED, even though nothing was checked.
        if (!RUNNING.compareAndSet(false, true)) {
            return CompletableFuture.completedFuture(TranslationBundleClient.Result.NOT_MODIFIED);
        }
        CompletableFuture<TranslationBundleClient.Result> result;
        try {
            TranslationBundleClient client = new TranslationBundleClient(
                HTTP,
                URI.create(config.translationBundleUrl),
                Duration.ofMillis(config.timeoutMillis),
                STORE
            );
            result = client.sync(
                config.incomingSourceLanguage,
                config.incomingTargetLanguage
            );
        } catch (RuntimeException error) {
            // an invalid URL must not leave the sync permanently marked as running
            RUNNING.set(false);
            throw error;
        }
        // The flag is cleared on success and on failure alike, and the caller's future still
        // carries the original exception.
        result.whenComplete((value, error) -> {
            RUNNING.set(false);
            if (error != null) {
                TranslateUtils.LOGGER.warn("Übersetzungsbundle konnte nicht aktualisiert werden: {}", rootMessage(error));
            } else {
                TranslateUtils.LOGGER.info("Übersetzungsbundle v{} aktiv.", TranslationRegistry.version());
            }
        });
        return result;
    }

    static void shutdown() {
        EXECUTOR.shutdownNow();
    }

    private static boolean supportsRegistryPair(TranslateUtilsConfig config) {
        return "de".equals(config.incomingSourceLanguage) && "en".equals(config.incomingTargetLanguage);
    }

    private static boolean canActivate(TranslateUtilsConfig config) {
        return config.fullTranslationEnabled && config.privacyAccepted() && supportsRegistryPair(config);
    }

    /**
     * Walks to the innermost cause, so a CompletionException that wraps an IllegalStateException
     * logs the inner message; the class name is used when that message is null.
     */
    private static String rootMessage(Throwable error) {
        Throwable current = error;
        while (current.getCause() != null) current = current.getCause();
        return current.getMessage() == null ? current.getClass().getSimpleName() : current.getMessage();
    }
}
