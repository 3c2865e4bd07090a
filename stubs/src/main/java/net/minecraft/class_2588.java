// Stand-in for Minecraft's TranslatableTextContent (class_2588): a key resolved through the Language.
package net.minecraft;

import java.util.Optional;

public final class class_2588 implements class_7417 {
    private final String key;

    public class_2588(String key) {
        this.key = key;
    }

    public String method_11022() {
        return key;
    }

    @Override
    public <T> Optional<T> visit(class_5348.class_5246<T> visitor, class_2583 style) {
        // No arguments or fallback here: the language string is visited whole, with no placeholder
        // substitution as in Minecraft.
        return visitor.accept(style, class_2477.getInstance().get(key));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof class_2588 that && key.equals(that.key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
