/*
 * Produces styled text whose characters take their styles from an existing text. Both rebuild and
 * slice flatten the source into one style per character, then walk the characters and merge
 * consecutive ones of equal style into literal parts through append. rebuild spreads each
 * translated character proportionally onto a source position, but parses § codes instead when the
 * translation contains any; slice copies a range of the source as it is.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.class_124;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_5250;

/** Reconstructs translated text while retaining the styles of the original text. */
final class StylePreservingText {
    private record StyledChar(char value, class_2583 style) {}

    private StylePreservingText() {}

    static class_2561 rebuild(class_2561 original, String translated) {
        // Null in either argument returns original as it is; an empty translation or empty source
        // gives one part in the base style, which is the first character's style or else the
        // original's own style.
        if (original == null || translated == null) return original;
        List<StyledChar> source = flatten(original);
        class_2583 base = source.isEmpty() ? original.method_10866() : source.getFirst().style();
        if (translated.indexOf('§') >= 0) return parseFormattingCodes(translated, base);
        if (translated.isEmpty() || source.isEmpty()) return class_2561.method_43470(translated).method_10862(base);

        class_5250 out = class_2561.method_43473();
        StringBuilder run = new StringBuilder();
        class_2583 current = null;
        for (int i = 0; i < translated.length(); i++) {
            // Scales position i onto the source: with 10 source and 5 translated characters, index
            // 2 maps to 2*10/5 = 4. The long product avoids int overflow.
            int sourceIndex = Math.min(source.size() - 1, (int) ((long) i * source.size() / Math.max(1, translated.length())));
            class_2583 style = source.get(sourceIndex).style();
            if (current != null && !current.equals(style)) append(out, run, current);
            current = style;
            run.append(translated.charAt(i));
        }
        append(out, run, current == null ? base : current);
        return out;
    }

    static class_2561 slice(class_2561 original, int start) {
        return slice(original, start, Integer.MAX_VALUE);
    }

    static class_2561 slice(class_2561 original, int start, int end) {
        List<StyledChar> chars = flatten(original);
        class_5250 out = class_2561.method_43473();
        StringBuilder run = new StringBuilder();
        class_2583 current = null;
        // The range is clamped to the flattened length; an end before start, or a start past the
        // length, gives an empty result.
        for (int i = Math.max(0, start), limit = Math.min(chars.size(), Math.max(start, end)); i < limit; i++) {
            StyledChar ch = chars.get(i);
            if (current != null && !current.equals(ch.style())) append(out, run, current);
            current = ch.style();
            run.append(ch.value());
        }
        append(out, run, current == null ? original.method_10866() : current);
        return out;
    }

    private static class_2561 parseFormattingCodes(String value, class_2583 base) {
        class_5250 out = class_2561.method_43473();
        StringBuilder run = new StringBuilder();
        class_2583 current = base;
        for (int i = 0; i < value.length(); i++) {
            char ch = value.charAt(i);
            // A trailing § with no code character stays as literal text; an unknown code is
            // dropped together with its character.
            if (ch == '§' && i + 1 < value.length()) {
                append(out, run, current);
                class_124 formatting = class_124.method_544(value.charAt(++i));
                // The code equal to class_124.field_1070 goes back to base; any other known code
                // is merged into the current style.
                if (formatting == class_124.field_1070) current = base;
                else if (formatting != null) current = current.method_27706(formatting);
            } else {
                run.append(ch);
            }
        }
        append(out, run, current);
        return out;
    }

    private static List<StyledChar> flatten(class_2561 text) {
        List<StyledChar> chars = new ArrayList<>(text.getString().length());
        // Visits the styled segments in order; returning empty keeps the visit going to the end.
        text.method_27658((style, segment) -> {
            for (int i = 0; i < segment.length(); i++) chars.add(new StyledChar(segment.charAt(i), style));
            return Optional.empty();
        }, class_2583.field_24360);
        return chars;
    }

    private static void append(class_5250 out, StringBuilder run, class_2583 style) {
        // Empty runs add nothing; a null style falls back to class_2583.field_24360, and the
        // buffer is cleared for the next run.
        if (run.isEmpty()) return;
        out.method_10852(class_2561.method_43470(run.toString()).method_10862(style == null ? class_2583.field_24360 : style));
        run.setLength(0);
    }
}
