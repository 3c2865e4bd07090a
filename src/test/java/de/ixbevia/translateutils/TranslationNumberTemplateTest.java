/*
 * Checks that TranslationNumberTemplate writes numbers captured by {nK:int} slots into the target
 * by name and in the target's order, and that compile refuses malformed pattern pairs or a null
 * kind with IllegalArgumentException.
 */
package de.ixbevia.translateutils;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TranslationNumberTemplateTest {
    @Test
    void appliesNumbersInTargetOrderWithDecimalPoint() {
        TranslationNumberTemplate template = TranslationNumberTemplate.compile("ITEM_STAT",
                "Stufe {n1:int} von {n2:int} ({n3:int} %)", "{n3} % at level {n1} of {n2}");
        // 12,5 is read and written as 12.5, -3 keeps its sign, and the values appear in the
        // target's n3, n1, n2 order.
        assertEquals("12.5 % at level -3 of 10", template.apply("ITEM_STAT", "Stufe -3 von 10 (12,5 %)"));
        // 16 matches the literal characters outside the slots: 6 + 5 + 2 + 3.
        assertEquals(16, template.specificity());
        // apply gives null for another kind, a word in a number slot or trailing text, so the
        // whole line must match.
        assertNull(template.apply("ITEM_LORE", "Stufe 3 von 10 (12,5 %)"));
        assertNull(template.apply("ITEM_STAT", "Stufe drei von 10 (1 %)"));
        assertNull(template.apply("ITEM_STAT", "Stufe 3 von 10 (12,5 %) extra"));
    }

    @Test
    void invalidPatternsAreRefused() {
        // Refused in turn: numbering that does not start at n1, no slot at all, an unknown {x}, a
        // slot left out of the target, and a slot used twice in the target while another is
        // unused.
        for (String[] pattern : new String[][]{
                {"Stufe {n2:int}", "{n2}"},
                {"Stufe", "Level"},
                {"Stufe {n1:int} {x}", "{n1}"},
                {"Stufe {n1:int}", "Level"},
                {"Stufe {n1:int} {n2:int}", "{n1} {n1}"}}) {
            assertThrows(IllegalArgumentException.class,
                    () -> TranslationNumberTemplate.compile("ITEM_STAT", pattern[0], pattern[1]), pattern[0] + " → " + pattern[1]);
        }
        assertThrows(IllegalArgumentException.class, () -> TranslationNumberTemplate.compile(null, "{n1:int}", "{n1}"));
    }
}
