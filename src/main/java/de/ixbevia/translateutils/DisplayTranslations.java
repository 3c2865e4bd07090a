/*
 * Routes each kind of on-screen text through ClientTranslationService.translate with its own
 * TranslationScope and returns that result. Action bar, title, subtitle and tab header/footer also
 * pass a refresh callback. Each of these slots has its own AtomicLong counter, raised on every
 * call, and the callback re-sends the untranslated original to field_1705 only if no newer call
 * has raised the same counter since. Item names without a custom name are translated from a source
 * built from the stack, and scoreboard entries owned by online players are returned unchanged.
 */
package de.ixbevia.translateutils;

import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class DisplayTranslations {
    /**
     * Each counter holds the latest request for its slot; the version captured inside a callback
     * is compared against it so refreshes for superseded messages do nothing.
     */
    private static final AtomicLong ACTION_VERSION = new AtomicLong();
    private static final AtomicLong TITLE_VERSION = new AtomicLong();
    private static final AtomicLong SUBTITLE_VERSION = new AtomicLong();
    private static final AtomicLong TAB_HEADER_VERSION = new AtomicLong();
    private static final AtomicLong TAB_FOOTER_VERSION = new AtomicLong();

    private DisplayTranslations() {
    }

    public static class_2561 actionBar(class_2561 original, boolean tinted) {
        long version = ACTION_VERSION.incrementAndGet();
        return ClientTranslationService.translate(original, TranslationScope.ACTION_BAR, () -> {
            // Skip the refresh if a newer message has replaced this one meanwhile.
            if (ACTION_VERSION.get() != version) return;
            class_310 client = class_310.method_1551();
            // If the client or field_1705 is null, the refresh is dropped without effect.
            if (client != null && client.field_1705 != null) {
                client.field_1705.method_1758(original, tinted);
            }
        });
    }

    public static class_2561 title(class_2561 original, boolean subtitle) {
        // Title and subtitle use separate counters, so a new subtitle does not cancel a pending
        // title refresh, and the reverse.
        AtomicLong versions = subtitle ? SUBTITLE_VERSION : TITLE_VERSION;
        long version = versions.incrementAndGet();
        return ClientTranslationService.translate(original, TranslationScope.TITLE, () -> {
            if (versions.get() != version) return;
            class_310 client = class_310.method_1551();
            if (client != null && client.field_1705 != null) {
                if (subtitle) client.field_1705.method_34002(original);
                else client.field_1705.method_34004(original);
            }
        });
    }

    public static class_2561 bossBar(class_2561 original) {
        return ClientTranslationService.translate(original, TranslationScope.BOSS_BAR);
    }

    public static class_2561 tabHeaderFooter(class_2561 original, boolean header) {
        // Header and footer are versioned apart for the same reason as title and subtitle.
        AtomicLong versions = header ? TAB_HEADER_VERSION : TAB_FOOTER_VERSION;
        long version = versions.incrementAndGet();
        return ClientTranslationService.translate(original, TranslationScope.TAB_HEADER_FOOTER, () -> {
            if (versions.get() != version) return;
            class_310 client = class_310.method_1551();
            if (client != null && client.field_1705 != null) {
                if (header) client.field_1705.method_1750().method_1925(original);
                else client.field_1705.method_1750().method_1924(original);
            }
        });
    }

    public static class_2561 scoreboard(class_2561 original, String owner) {
        // Online player names skip translation entirely; a null owner is translated like any other
        // entry.
        if (owner != null && ClientTranslationService.isOnlinePlayerName(owner)) return original;
        return ClientTranslationService.translate(original, TranslationScope.SCOREBOARD);
    }

    public static class_2561 screenTitle(class_2561 original) {
        return ClientTranslationService.translate(original, TranslationScope.SCREEN_TITLE);
    }

    public static class_2561 ixbeViaRegion(class_2561 original) {
        return ClientTranslationService.translate(original, TranslationScope.IXBEVIA_REGION);
    }

    public static class_2561 bookPage(class_2561 original) {
        return ClientTranslationService.translate(original, TranslationScope.BOOK_PAGE);
    }

    public static class_2561 itemName(class_2561 original) {
        return ClientTranslationService.translate(original, TranslationScope.ITEM_NAME);
    }

    public static class_2561 itemName(class_1799 stack, class_2561 displayed) {
        // Without a custom name, translate from the stack's own name instead of the displayed text.
        if (stack != null && stack.method_65130() == null) {
            class_2561 resourcePackSource = GermanResourcePackTranslations.source(stack.method_7964());
            return ClientTranslationService.translate(resourcePackSource, TranslationScope.ITEM_NAME);
        }
        return itemName(displayed);
    }

    public static class_2561 itemLore(class_2561 original) {
        return ClientTranslationService.translate(original, TranslationScope.ITEM_LORE);
    }

    public static class_2561 heldItemName(class_2561 original) {
        class_310 client = class_310.method_1551();
        // With no client or no field_1724 the text comes back untranslated, and an empty stack
        // (method_7960) also keeps the original.
        if (client == null || client.field_1724 == null) return original;
        class_1799 stack = client.field_1724.method_6047();
        return stack.method_7960() ? original : itemName(stack, original);
    }
}
