// Stand-in for Minecraft's plain literal text content: a fixed string.
package net.minecraft;

import java.util.Optional;

public record LiteralTextContent(String string) implements class_7417 {
    public static final LiteralTextContent EMPTY = new LiteralTextContent("");

    @Override
    public <T> Optional<T> visit(class_5348.class_5246<T> visitor, class_2583 style) {
        return visitor.accept(style, string);
    }
}
