package de.ixbevia.translateutils;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2561;
import net.minecraft.class_2588;
import net.minecraft.class_310;

final class ClientTranslationService {
    private static final TranslationCache DISK = TranslationCache.openDefault();
    private static final Map<String, String> SESSION = new ConcurrentHashMap<>();
    private static final Map<String, CompletableFuture<String>> IN_FLIGHT = new ConcurrentHashMap<>();
    private static final Map<String, Runnable> LATEST_REFRESH = new ConcurrentHashMap<>();
    private static final ScheduledExecutorService WRITER = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ixbevia-translation-cache");
        thread.setDaemon(true);
        return thread;
    });
    private static volatile boolean writeScheduled;

    private ClientTranslationService() {
    }

    static class_2561 translate(class_2561 original, TranslationScope scope) {
        return translate(original, scope, () -> {
        });
    }

    static class_2561 translate(class_2561 original, TranslationScope scope, Runnable refresh) {
        if (original == null || !active()) return original;
        if(scope == TranslationScope.ITEM_NAME || scope == TranslationScope.ITEM_LORE) {
            original = GermanResourcePackTranslations.source(original);
        }
        if (original.method_10851() instanceof class_2588 && scope != TranslationScope.ITEM_NAME && scope != TranslationScope.ITEM_LORE) {
            return original;
        }

        String raw = original.getString();
        if (raw == null || raw.isBlank()) return original;
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        String approved = TranslationRegistry.lookup(scope, config.incomingSourceLanguage,
                config.incomingTargetLanguage, raw);
        if (approved != null && ProperNameProtector.preservesNames(raw, approved)) {
            return StylePreservingText.rebuild(original, approved);
        }
        TranslationCandidateCollector.observe(scope, raw);
        String knownItemText = KnownItemTranslations.translate(raw, scope);
        if (knownItemText != null) return StylePreservingText.rebuild(original, knownItemText);

        String translated = lookup(scope, raw);
        if (translated != null) return StylePreservingText.rebuild(original, translated);
        // Shows the original for now; the refresh runs once the translation arrives.
        request(scope, raw, refresh);
        return original;
    }

    static String lookup(TranslationScope scope, String original) {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        String approved = TranslationRegistry.lookup(scope, config.incomingSourceLanguage,
                config.incomingTargetLanguage, original);
        if (approved != null && ProperNameProtector.preservesNames(original, approved)) return approved;
        String key = key(scope, config.incomingSourceLanguage, config.incomingTargetLanguage, original);
        String translated = SESSION.get(key);
        if (translated != null && !ProperNameProtector.preservesNames(original, translated)) {
            SESSION.remove(key);
            translated = null;
        }
        if (translated == null && scope.persistent()) {
            translated = DISK.get(scope, config.incomingSourceLanguage, config.incomingTargetLanguage, original);
            if (translated != null && !ProperNameProtector.preservesNames(original, translated)) {
                DISK.remove(scope, config.incomingSourceLanguage, config.incomingTargetLanguage, original);
                scheduleWrite();
                translated = null;
            }
            if (translated != null) SESSION.put(key, translated);
        }
        return translated;
    }

    static CompletableFuture<String> request(TranslationScope scope, String original, Runnable refresh) {
        if (!active() || original == null || original.isBlank()) return CompletableFuture.completedFuture(original);
        TranslationCandidateCollector.observe(scope, original);
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        if (original.length() > config.maxCharacters
                || config.incomingSourceLanguage.equals(config.incomingTargetLanguage)) {
            return CompletableFuture.completedFuture(original);
        }
        String approved = TranslationRegistry.lookup(scope, config.incomingSourceLanguage,
                config.incomingTargetLanguage, original);
        if (approved != null && ProperNameProtector.preservesNames(original, approved)) {
            return CompletableFuture.completedFuture(approved);
        }
        String knownItemText = KnownItemTranslations.translate(original, scope);
        if (knownItemText != null) return CompletableFuture.completedFuture(knownItemText);
        String key = key(scope, config.incomingSourceLanguage, config.incomingTargetLanguage, original);
        String cached = lookup(scope, original);
        if (cached != null) {
            runOnClient(refresh);
            return CompletableFuture.completedFuture(cached);
        }
        LATEST_REFRESH.put(key, refresh);
        CompletableFuture<String> marker = new CompletableFuture<>();
        CompletableFuture<String> existing = IN_FLIGHT.putIfAbsent(key, marker);
        if (existing != null) return existing;

        ProtectedTextMasker.Masked masked = ProtectedTextMasker.mask(original, config);
        CompletableFuture<String> created = masked.nothingToTranslate()
                ? CompletableFuture.completedFuture(original)
                : TranslationDispatcher.submit(scope, config, masked.text())
                        .thenApply(value -> ProtectedTextMasker.restore(value, masked));
        created.whenComplete((translation, error) -> {
            IN_FLIGHT.remove(key);
            Runnable latestRefresh = LATEST_REFRESH.remove(key);
            if (error == null && translation != null && !translation.isBlank()) {
                if (!ProperNameProtector.preservesNames(original, translation)) {
                    TranslateUtils.LOGGER.warn("Uebersetzung hat einen geschuetzten Eigennamen veraendert oder eingefuehrt; verwende Original: {}", original);
                    SESSION.put(key, original);
                    marker.complete(original);
                    runOnClient(latestRefresh == null ? refresh : latestRefresh);
                    return;
                }
                SESSION.put(key, translation);
                if (scope.persistent()) {
                    DISK.put(scope, config.incomingSourceLanguage, config.incomingTargetLanguage, original, translation);
                    scheduleWrite();
                    TranslationCandidateCollector.suggest(scope, original, translation);
                }
                marker.complete(translation);
                runOnClient(latestRefresh == null ? refresh : latestRefresh);
            } else {
                marker.completeExceptionally(error != null ? error : new IllegalStateException("Leere Uebersetzung"));
                TranslateUtils.LOGGER.warn("Anzeigeuebersetzung fehlgeschlagen: {}", error == null ? "leere Antwort" : error.toString());
            }
        });
        return marker;
    }

    static void clearPersistentCache() {
        DISK.clear();
        SESSION.entrySet().removeIf(entry -> persistentKey(entry.getKey()));
    }

    static int queuePersistentCacheSuggestions() {
        return TranslationCandidateCollector.syncCachedSuggestions(DISK.snapshot());
    }

    static void flush() {
        DISK.flush();
    }

    static boolean isOnlinePlayerName(String value) {
        if (value == null || value.isBlank()) return false;
        class_310 client = class_310.method_1551();
        return client != null && client.method_1562() != null
                && client.method_1562().method_2880().stream()
                        .map(entry -> entry.method_2966().name())
                        .anyMatch(name -> name != null && name.equalsIgnoreCase(value));
    }

    static boolean isInFlight(TranslationScope scope, String original) {
        if (original == null) return false;
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        return IN_FLIGHT.containsKey(key(scope, config.incomingSourceLanguage,
                config.incomingTargetLanguage, original));
    }

    static boolean active() {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        return config.fullTranslationEnabled && config.privacyAccepted()
                && (TranslateDebugMode.isEnabled() || IxbeViaCompat.isOnOttonien());
    }

    // Coalesces cache writes into one flush shortly after the first change.
    private static void scheduleWrite() {
        if (writeScheduled) return;
        synchronized (ClientTranslationService.class) {
            if (writeScheduled) return;
            writeScheduled = true;
        }
        WRITER.schedule(() -> {
            // Cleared before the write, so that a change stored during it schedules the next one.
            writeScheduled = false;
            DISK.flush();
        }, 500, TimeUnit.MILLISECONDS);
    }

    private static void runOnClient(Runnable runnable) {
        class_310 client = class_310.method_1551();
        if (client != null) client.execute(runnable);
    }

    private static boolean persistentKey(String key) {
        for (TranslationScope scope : TranslationScope.values()) {
            if (scope.persistent() && key.startsWith(scope.name() + "\u0000")) return true;
        }
        return false;
    }

    private static String key(TranslationScope scope, String source, String target, String original) {
        return scope.name() + '\u0000' + source + '\u0000' + target + '\u0000' + original;
    }
}
