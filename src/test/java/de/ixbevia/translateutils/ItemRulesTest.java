/*
 * Unit tests, without a game, for KnownItemTranslations' fixed item labels and for
 * TooltipLoreTranslations' paragraph detection and wrapping.
 */
package de.ixbevia.translateutils;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_2561;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Known item labels and the lore paragraph rules. */
class ItemRulesTest {
    @Test
    void knownItemRulesKeepSpacingAndOnlyApplyToItems() {
        // Surrounding spaces and the spaced colon survive translation. The rules return null
        // outside item scopes (TITLE) and for a label with no value after it.
        assertEquals("Durability: 120/250", KnownItemTranslations.translate("Haltbarkeit: 120/250", TranslationScope.ITEM_LORE));
        assertEquals("  Rare ", KnownItemTranslations.translate("  selten ", TranslationScope.ITEM_NAME));
        assertEquals("Letter from : Graf Eberhard", KnownItemTranslations.translate("Brief von : Graf Eberhard", TranslationScope.ITEM_LORE));
        assertNull(KnownItemTranslations.translate("Selten", TranslationScope.TITLE));
        assertNull(KnownItemTranslations.translate("Haltbarkeit", TranslationScope.ITEM_LORE));
    }

    @Test
    void loreParagraphsAreDetectedAndWrapped() {
        class_2561 grey = class_2561.method_43470("Ein altes Schwert aus").method_27692(class_124.field_1080);
        List<class_2561> lore = List.of(grey,
                class_2561.method_43470("der Stadtwache.").method_27692(class_124.field_1080),
                class_2561.method_43470("Noch eine Zeile").method_27692(class_124.field_1065),
                class_2561.method_43470("+5 Schaden").method_27692(class_124.field_1065),
                class_2561.method_43470("Wirkung:").method_27692(class_124.field_1065),
                class_2561.method_43470("Gefunden im Wald").method_27692(class_124.field_1065),
                class_2561.method_43470("und am Fluss").method_27692(class_124.field_1065));
        // Ranges end exclusive. Range(0, 2) covers the two grey lines, and Range(5, 7) covers the
        // last two lines. The single "Noch eine Zeile", "+5 Schaden" and "Wirkung:" belong to no
        // range.
        assertEquals(List.of(new TooltipLoreTranslations.Range(0, 2), new TooltipLoreTranslations.Range(5, 7)),
                TooltipLoreTranslations.descriptionRanges(lore));
        // Outer spaces are trimmed, and a width of 5 still keeps "An old sword" on one line, so
        // the width is not a per-line character limit. Blank input gives an empty list.
        assertEquals(List.of("An old sword", "from the", "city watch."), TooltipLoreTranslations.wrap(" An old sword from the city watch. ", 5));
        assertEquals(List.of(), TooltipLoreTranslations.wrap("  ", 20));
    }
}
