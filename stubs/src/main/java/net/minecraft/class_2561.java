// Stand-in for Minecraft's Text (class_2561): content + style + siblings; visiting inherits the parent style.
package net.minecraft;

import com.mojang.brigadier.Message;

import java.util.List;
import java.util.Optional;

public interface class_2561 extends Message, class_5348 {
    static class_5250 method_43470(String string) {
        return class_5250.of(new LiteralTextContent(string));
    }

    static class_5250 method_43471(String key) {
        return class_5250.of(new class_2588(key));
    }

    static class_5250 method_43473() {
        return class_5250.of(LiteralTextContent.EMPTY);
    }

    class_7417 method_10851();

    class_2583 method_10866();

    List<class_2561> getSiblings();

    default class_5250 method_27661() {
        class_5250 copy = class_5250.of(method_10851()).method_10862(method_10866());
        for (class_2561 sibling : getSiblings()) copy.method_10852(sibling.method_27661());
        return copy;
    }

    @Override
    default <T> Optional<T> method_27658(class_5348.class_5246<T> visitor, class_2583 parentStyle) {
        class_2583 style = method_10866().withParent(parentStyle);
        Optional<T> result = method_10851().visit(visitor, style);
        if (result.isPresent()) return result;
        for (class_2561 sibling : getSiblings()) {
            result = sibling.method_27658(visitor, style);
            if (result.isPresent()) return result;
        }
        return Optional.empty();
    }

    @Override
    default String getString() {
        StringBuilder out = new StringBuilder();
        method_27658((style, segment) -> {
            out.append(segment);
            return Optional.empty();
        }, class_2583.field_24360);
        return out.toString();
    }

    /**
     * Code points come out in the order they are written, with no bidirectional reordering. In the
     * game, Language.getInstance().reorder builds this sequence.
     */
    default class_5481 method_30937() {
        return visitor -> method_27658((style, segment) -> {
            for (int i = 0; i < segment.length(); ) {
                int codePoint = segment.codePointAt(i);
                if (!visitor.accept(i, style, codePoint)) return Optional.of(Boolean.FALSE);
                i += Character.charCount(codePoint);
            }
            return Optional.empty();
        }, class_2583.field_24360).isEmpty();
    }
}
