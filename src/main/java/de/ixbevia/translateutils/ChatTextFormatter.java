/*
 * Formats chat content into styled output. All three entry points build one composite value and
 * pass it to IxbeViaCompat.formatChatContent, and use the local legacy pass only when that returns
 * null. The legacy pass flattens the input into per-character style pairs. It then walks them
 * once, tracking § codes, parenthesis depth and an emote toggle, and merges neighbouring
 * characters with equal effective style into one literal child through flush. The shared
 * StringBuilder must be flushed before every style change, § code and closing parenthesis.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

final class ChatTextFormatter {
    /**
     * Colour passed to method_36139 for every character while the parenthesis depth is above zero.
     */
    private static final int LEGACY_OOC_RGB = 0xB4BEC6;

    record StyledRun(String text, class_2583 style) {}

    private record StyledChar(char value, class_2583 style) {}

    private ChatTextFormatter() {
    }

    static class_2561 format(String value, class_2583 base) {
        return format(class_2561.method_43470(value).method_10862(base));
    }

    static class_2561 formatStyled(List<StyledRun> runs) {
        class_5250 text = class_2561.method_43473();
        for (StyledRun run : runs) {
            // Null runs and null or empty text add no child at all, and a null style falls back to
            // class_2583.field_24360.
            if (run == null || run.text() == null || run.text().isEmpty()) continue;
            text.method_10852(class_2561.method_43470(run.text())
                    .method_10862(run.style() == null ? class_2583.field_24360 : run.style()));
        }
        return format(text);
    }

    static class_2561 format(class_2561 value) {
        class_2561 centrallyFormatted = IxbeViaCompat.formatChatContent(value);
        if (centrallyFormatted != null) return centrallyFormatted;
        return legacyFormat(value);
    }

    // Applies legacy § codes, greys out (OOC) parentheses and italicises *emotes*.
    private static class_2561 legacyFormat(class_2561 value) {
        // Flattening first lets codes and brackets that cross segment boundaries be handled in one
        // linear pass. The visitor returns Optional.empty() so visiting goes on over every
        // segment.
        List<StyledChar> chars = new ArrayList<>(value.getString().length());
        value.method_27658((style, segment) -> {
            for (int charIndex = 0; charIndex < segment.length(); charIndex++) {
                chars.add(new StyledChar(segment.charAt(charIndex), style));
            }
            return Optional.empty();
        }, class_2583.field_24360);

        class_5250 out = class_2561.method_43473();
        StringBuilder plain = new StringBuilder();
        class_2583 lastStyle = null;
        int oocDepth = 0;
        boolean emote = false;
        List<class_124> codes = new ArrayList<>();

        for (int index = 0; index < chars.size(); index++) {
            StyledChar current = chars.get(index);
            // A trailing § with nothing after it stays as plain text. Otherwise the pair is
            // consumed: field_1070 clears all codes, a code for which method_543 is true replaces
            // any earlier such code, and an unknown char is ignored. lastStyle is reset so the
            // next character starts a new run.
            if (current.value() == '§' && index + 1 < chars.size()) {
                flush(out, plain, lastStyle);
                index++;
                class_124 code = class_124.method_544(chars.get(index).value());
                if (code == class_124.field_1070) codes.clear();
                else if (code != null) {
                    if (code.method_543()) codes.removeIf(class_124::method_543);
                    codes.add(code);
                }
                lastStyle = null;
                continue;
            }

            boolean opensOoc = current.value() == '(';
            // A ')' only closes when a '(' is open, so in '(a)b)' the last ')' is not greyed. The
            // depth is raised before styling, so the opening '(' itself is grey.
            boolean closesOoc = current.value() == ')' && oocDepth > 0;
            if (opensOoc) oocDepth++;
            class_2583 effective = effective(current.style(), codes, oocDepth > 0,
                    emote || current.value() == '*');
            if (lastStyle != null && !lastStyle.equals(effective)) {
                flush(out, plain, lastStyle);
            }
            lastStyle = effective;
            plain.append(current.value());
            if (current.value() == '*') emote = !emote;
            // Flushing at depth zero ends the grey run right after its ')', even when the next
            // character would get the same style.
            if (closesOoc && --oocDepth == 0) {
                flush(out, plain, lastStyle);
                lastStyle = null;
            }
        }
        flush(out, plain, lastStyle);
        return out;
    }

    private static class_2583 effective(class_2583 base, List<class_124> codes,
            boolean ooc, boolean emote) {
        class_2583 result = base;
        for (class_124 code : codes) result = result.method_27706(code);
        if (ooc) result = result.method_36139(LEGACY_OOC_RGB);
        if (emote) result = result.method_10978(true);
        return result;
    }

    private static void flush(class_5250 out, StringBuilder plain, class_2583 style) {
        if (plain.isEmpty()) return;
        out.method_10852(class_2561.method_43470(plain.toString())
                .method_10862(style == null ? class_2583.field_24360 : style));
        plain.setLength(0);
    }
}
