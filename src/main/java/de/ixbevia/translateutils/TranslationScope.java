/*
 * Classifies where a text comes from, with a persistence flag and a dispatch priority.
 * TranslationDispatcher orders its queue by the priority, with lower values first, so chat scopes
 * (0) go before screen and bar text (1), which goes before items (2).
 */
package de.ixbevia.translateutils;

enum TranslationScope {
    OUTGOING_CHAT(false, 0),
    PLAYER_CHAT(false, 0),
    UNKNOWN_CHAT(false, 0),
    NPC_CHAT(true, 0),
    SYSTEM_CHAT(true, 0),
    CHAT_HOVER(false, 0),
    ACTION_BAR(true, 1),
    TITLE(true, 1),
    BOSS_BAR(true, 1),
    SCOREBOARD(true, 1),
    TAB_HEADER_FOOTER(true, 1),
    SCREEN_TITLE(true, 1),
    IXBEVIA_REGION(true, 1),
    BOOK_PAGE(false, 1),
    ITEM_NAME(true, 2),
    ITEM_LORE(true, 2);

    private final boolean persistent;
    private final int priority;

    TranslationScope(boolean persistent, int priority) {
        this.persistent = persistent;
        this.priority = priority;
    }

    boolean persistent() {
        return persistent;
    }

    int priority() {
        return priority;
    }
}
