// Stand-in for Minecraft's OrderedText (class_5481): a sequence of styled code points in render order.
package net.minecraft;

import java.util.List;

@FunctionalInterface
public interface class_5481 {
    boolean accept(class_5224 visitor);

    static class_5481 styled(String text, class_2583 style) {
        return visitor -> {
            for (int i = 0; i < text.length(); ) {
                int codePoint = text.codePointAt(i);
                if (!visitor.accept(i, style, codePoint)) return false;
                i += Character.charCount(codePoint);
            }
            return true;
        };
    }

    static class_5481 concat(List<class_5481> parts) {
        List<class_5481> copy = List.copyOf(parts);
        return visitor -> {
            for (class_5481 part : copy) if (!part.accept(visitor)) return false;
            return true;
        };
    }

    static String asString(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }
}
