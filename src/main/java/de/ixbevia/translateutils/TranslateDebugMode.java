/*
 * Holds a process-wide debug flag; volatile, so a toggle on one thread is seen by others.
 */
package de.ixbevia.translateutils;

final class TranslateDebugMode {
    private static volatile boolean enabled;
    private TranslateDebugMode() {}
    static boolean isEnabled() {
        return enabled;
    }
    static boolean toggle() {
        enabled = !enabled;
        return enabled;
    }
}
