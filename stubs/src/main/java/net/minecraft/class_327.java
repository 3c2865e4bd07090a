// Stand-in for Minecraft's TextRenderer (class_327): every glyph 6 px wide; word-wise wrapping that keeps styles.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class class_327 {
    public static final int GLYPH_WIDTH = 6;

    private record StyledChar(char value, class_2583 style) {}

    public int width(String text) {
        // Every UTF-16 char counts 6 px, so bold text, surrogate pairs and narrow glyphs measure
        // otherwise than in Minecraft.
        return text.length() * GLYPH_WIDTH;
    }

    public List<class_5481> method_1728(class_5348 text, int width) {
        List<StyledChar> chars = new ArrayList<>();
        text.method_27658((style, segment) -> {
            for (char value : segment.toCharArray()) chars.add(new StyledChar(value, style));
            return Optional.empty();
        }, class_2583.field_24360);
        int max = Math.max(1, width / GLYPH_WIDTH);
        List<class_5481> lines = new ArrayList<>();
        int start = 0;
        while (start < chars.size()) {
            int end = start, lastSpace = -1;
            while (end < chars.size() && chars.get(end).value() != '\n' && end - start < max) {
                if (chars.get(end).value() == ' ') lastSpace = end;
                end++;
            }
            if (end == chars.size() || chars.get(end).value() == '\n' || chars.get(end).value() == ' ') {
                lines.add(line(chars.subList(start, end)));
                start = end + 1;
            } else if (lastSpace >= start) {
                lines.add(line(chars.subList(start, lastSpace)));
                start = lastSpace + 1;
            } else {
                lines.add(line(chars.subList(start, end)));
                start = end;
            }
        }
        return lines;
    }

    private static class_5481 line(List<StyledChar> chars) {
        List<class_5481> runs = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        class_2583 style = null;
        for (StyledChar value : chars) {
            if (style != null && !value.style().equals(style)) {
                runs.add(class_5481.styled(run.toString(), style));
                run.setLength(0);
            }
            style = value.style();
            run.append(value.value());
        }
        if (style != null) runs.add(class_5481.styled(run.toString(), style));
        return class_5481.concat(runs);
    }
}
