/*
 * Checks StylePreservingText and ChatTextFormatter by flattening their output into runs: each
 * non-empty segment followed by the hex of method_10973().method_27716(), or - when method_10973
 * is null, and then i or b when method_10966 or method_10984 is true.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Style-preserving rebuild and slice, and the legacy chat formatting. */
class TextRulesTest {
    private static final class_2583 RED = class_2583.field_24360.method_10977(class_124.field_1061);
    private static final class_2583 BLUE = class_2583.field_24360.method_10977(class_124.field_1078);

    private static List<String> runs(class_2561 text) {
        List<String> runs = new ArrayList<>();
        text.method_27658((style, segment) -> {
            if (!segment.isEmpty()) runs.add(segment + "|" + (style.method_10973() == null ? "-" : Integer.toHexString(style.method_10973().method_27716()))
                    + (style.method_10966() ? "i" : "") + (style.method_10984() ? "b" : ""));
            return Optional.empty();
        }, class_2583.field_24360);
        return runs;
    }

    @Test
    void rebuildSpreadsStylesProportionallyAndSliceKeepsThem() {
        class_2561 original = class_2561.method_43470("Ab").method_10862(RED).method_10852(class_2561.method_43470("cd").method_10862(BLUE));
        // Two runs of two characters each spread over four new characters as two and two, so each
        // style keeps its share.
        assertEquals(List.of("wx|ff5555", "yz|5555ff"), runs(StylePreservingText.rebuild(original, "wxyz")));
        // slice(1, 3) takes characters 1 and 2 of Abcd, one from each run, each with its own
        // style.
        assertEquals(List.of("b|ff5555", "c|5555ff"), runs(StylePreservingText.slice(original, 1, 3)));
        // The § codes are applied, not copied: the text after them keeps the first run's hex and
        // gains the b flag.
        assertEquals(List.of("x|ff5555", "y|ff5555b"), runs(StylePreservingText.rebuild(original, "x§r§ly")));
        // An empty original still lends its style to the whole new text.
        assertEquals(List.of("neu|ff5555"), runs(StylePreservingText.rebuild(class_2561.method_43473().method_10862(RED), "neu")));
    }

    @Test
    void legacyFormattingAppliesCodesOocAndEmotes() {
        class_2561 formatted = ChatTextFormatter.format("§9Hallo (psst) *winkt* §rda", class_2583.field_24360);
        assertEquals("Hallo (psst) *winkt* da", formatted.getString());
        // §9 gives 5555ff, the bracketed part gets b4bec6, the part between asterisks gains i, and
        // after §r the rest has no value from method_10973.
        assertEquals(List.of("Hallo |5555ff", "(psst)|b4bec6", " |5555ff", "*winkt*|5555ffi", " |5555ff", "da|-"), runs(formatted));
    }
}
