// Stand-in for IxbeVia's role-play chat formatter (only finding where the spoken body starts).
package de.ixbevia.chat;

public final class RpChatFormatter {
    private RpChatFormatter() {
    }

    public static int findBodyStart(String line) {
        int separator = line.indexOf(": ");
        return separator < 0 ? -1 : separator + 2;
    }
}
