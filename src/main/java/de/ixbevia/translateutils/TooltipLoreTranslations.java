/*
 * Splits item lore into runs of two or more adjacent prose lines that share one visible color and
 * formatting, translates each run as one joined string through DisplayTranslations.itemLore, and
 * re-wraps the result to the longest source line's length. translate walks the list with
 * descriptionEnd, which sets run boundaries from isProse and the style of each line's first
 * non-empty segment. Lines outside such runs are translated one by one, and blank lines pass
 * through untouched. descriptionRanges reports the same boundaries without translating.
 */
package de.ixbevia.translateutils;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.regex.Pattern;

import net.minecraft.class_2561;
import net.minecraft.class_2583;

/**
 * Translates paragraph-like tooltip descriptions as one contextual sentence, then
 * wraps the result to the width of the longest original line. Lines starting with
 * a sign or a count, headings ending in a colon, and empty separators remain individual lines.
 */
public final class TooltipLoreTranslations {
    /**
     * Matches lines that start with +, a hyphen or a minus sign, or with a count such as "3x " or
     * "2 ×", and any line ending in a colon; such lines never count as prose.
     */
    private static final Pattern STRUCTURED_LINE = Pattern.compile(
            "^(?:[+\\-−]|[0-9]+\\s*[x×](?:\\s|$)).*|.*:\\s*$",
            Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE
    );

    private TooltipLoreTranslations() {}

    public static List<class_2561> translate(List<class_2561> lore) {
        if (lore == null || lore.isEmpty()) return List.of();
        List<class_2561> translated = new ArrayList<>(lore.size());
        int index = 0;
        while (index < lore.size()) {
            int end = descriptionEnd(lore, index);
            // Only prose runs reach two lines; a lone prose line or any non-prose line makes
            // descriptionEnd return index + 1.
            if (end - index >= 2) {
                translated.addAll(translateDescription(lore.subList(index, end)));
                index = end;
            } else {
                class_2561 line = lore.get(index++);
                translated.add(line.getString().isBlank() ? line : DisplayTranslations.itemLore(line));
            }
        }
        return List.copyOf(translated);
    }

    /** Start-inclusive, end-exclusive description line ranges. */
    static List<Range> descriptionRanges(List<class_2561> lore) {
        List<Range> ranges = new ArrayList<>();
        for (int index = 0; index < lore.size();) {
            int end = descriptionEnd(lore, index);
            if (end - index >= 2) ranges.add(new Range(index, end));
            // Skips past the whole run, or moves one line ahead when no run starts here.
            index = Math.max(index + 1, end);
        }
        return List.copyOf(ranges);
    }

    static List<String> wrap(String text, int width) {
        String value = text == null ? "" : text.strip();
        if (value.isEmpty()) return List.of();
        // Widths below 12 are raised to 12, and words are packed greedily; an overlong word stays
        // whole on its own line. Example: width 12 and "alpha beta gamma" give "alpha beta" (10
        // chars), then "gamma", since appending " gamma" would reach 16.
        int maxWidth = Math.max(12, width);
        List<String> lines = new ArrayList<>();
        StringBuilder line = new StringBuilder();
        for (String word : value.split("\\s+")) {
            if (!line.isEmpty() && line.length() + 1 + word.length() > maxWidth) {
                lines.add(line.toString());
                line.setLength(0);
            }
            if (!line.isEmpty()) line.append(' ');
            line.append(word);
        }
        if (!line.isEmpty()) lines.add(line.toString());
        return List.copyOf(lines);
    }

    private static List<class_2561> translateDescription(List<class_2561> sourceLines) {
        String source = sourceLines.stream()
                .map(class_2561::getString)
                .map(String::strip)
                .reduce((left, right) -> left + " " + right)
                .orElse("");
        // Every output line gets the first line's visible style, so a run must be uniform, as
        // descriptionEnd ensures.
        class_2583 style = visibleStyle(sourceLines.getFirst());
        class_2561 translated = DisplayTranslations.itemLore(class_2561.method_43470(source).method_10862(style));
        // An unchanged translation keeps the original lines with their own breaks and styling.
        if (source.equals(translated.getString())) return List.copyOf(sourceLines);
        // Wrapping to the longest stripped source line keeps the translated block close to the
        // original's shape.
        int width = sourceLines.stream()
                .map(class_2561::getString)
                .map(String::strip)
                .mapToInt(String::length)
                .max()
                .orElse(24);
        List<class_2561> result = new ArrayList<>();
        for (String line : wrap(translated.getString(), width)) {
            result.add(class_2561.method_43470(line).method_10862(style));
        }
        return result.isEmpty() ? List.copyOf(sourceLines) : List.copyOf(result);
    }

    private static int descriptionEnd(List<class_2561> lore, int start) {
        // A non-prose line, or a start at or past the end, forms a run of length one.
        if (start >= lore.size() || !isProse(lore.get(start))) return start + 1;
        VisualStyle style = VisualStyle.of(visibleStyle(lore.get(start)));
        int end = start + 1;
        // The run ends at the first structured, blank or letterless line, or at any change in
        // visible style.
        while (end < lore.size()
                && isProse(lore.get(end))
                && style.equals(VisualStyle.of(visibleStyle(lore.get(end))))) {
            end++;
        }
        return end;
    }

    private static boolean isProse(class_2561 line) {
        String value = line.getString().strip();
        return !value.isEmpty()
                && !STRUCTURED_LINE.matcher(value).matches()
                && value.codePoints().anyMatch(Character::isLetter);
    }

    private static class_2583 visibleStyle(class_2561 text) {
        // Returning a present Optional stops the visit at the first non-empty segment and yields
        // the style in effect there; if every segment is empty, the text's own style is used.
        Optional<class_2583> style = text.method_27658((current, value) ->
                value.isEmpty() ? Optional.empty() : Optional.of(current),
                class_2583.field_24360);
        return style.orElse(text.method_10866());
    }

    record Range(int start, int end) {}

    /**
     * Equality covers only the color value and five formatting flags, so lines that differ in
     * other style attributes still join one run.
     */
    private record VisualStyle(
            Integer color,
            boolean bold,
            boolean italic,
            boolean underlined,
            boolean strikethrough,
            boolean obfuscated
    ) {
        static VisualStyle of(class_2583 style) {
            return new VisualStyle(
                    style.method_10973() == null ? null : style.method_10973().method_27716(),
                    style.method_10984(),
                    style.method_10966(),
                    style.method_10965(),
                    style.method_10986(),
                    style.method_10987()
            );
        }
    }
}
