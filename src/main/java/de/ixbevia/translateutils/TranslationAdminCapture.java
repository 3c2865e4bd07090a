/*
 * Keeps one process-wide flag for admin capture. enable() clears it unless full translation is on,
 * privacy is accepted and the server check passes. Otherwise it stores whatever the asynchronous
 * admin-access check returns.
 */
package de.ixbevia.translateutils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;

final class TranslationAdminCapture {
    private static final AtomicBoolean ENABLED = new AtomicBoolean();

    private TranslationAdminCapture() {
    }

    static CompletableFuture<Boolean> enable() {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        if (!config.fullTranslationEnabled || !config.privacyAccepted() || !IxbeViaCompat.isOnOttonien()) {
            ENABLED.set(false);
            return CompletableFuture.completedFuture(false);
        }
        // The flag changes only when the access check completes, so until then enabled() still
        // returns the previous value.
        return TranslationCandidateCollector.checkAdminAccess().thenApply(allowed -> {
            ENABLED.set(allowed);
            return allowed;
        });
    }

    static void disable() {
        ENABLED.set(false);
    }

    static boolean enabled() {
        return ENABLED.get();
    }
}
