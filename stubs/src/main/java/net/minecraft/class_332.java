// Stand-in for Minecraft's DrawContext (class_332): records every drawn string in order.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    /**
     * Nothing is drawn: position, width and colour are ignored, and only the text is recorded.
     */
    private final List<String> drawn = new ArrayList<>();

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        drawn.add(text.getString());
    }

    public void method_35720(class_327 textRenderer, class_5481 text, int x, int y, int color) {
        drawn.add(class_5481.asString(text));
    }

    public void method_60649(class_327 textRenderer, class_2561 text, int x, int y, int width, int color) {
        drawn.add(text.getString());
    }

    public List<String> drawn() {
        return drawn;
    }
}
