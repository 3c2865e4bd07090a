// Stand-in for Minecraft's DrawnTextConsumer (class_12225): receives laid-out text; ClickHandler hit-tests a point.
package net.minecraft;

import java.util.Optional;

public interface class_12225 {
    void text(class_2561 text, int x, int y);

    class class_12226 implements class_12225 {
        private final class_327 textRenderer;
        private final int clickX;
        private final int clickY;
        private boolean insert;
        private class_2583 style;

        public class_12226(class_327 textRenderer, int clickX, int clickY) {
            this.textRenderer = textRenderer;
            this.clickX = clickX;
            this.clickY = clickY;
        }

        public class_12226 method_76756(boolean insert) {
            this.insert = insert;
            return this;
        }

        public class_2583 method_75777() {
            return style;
        }

        @Override
        public void text(class_2561 text, int x, int y) {
            if (clickY < y || clickY >= y + class_338.LINE_HEIGHT || clickX < x) return;
            int[] left = {x};
            text.method_27658((segmentStyle, segment) -> {
                for (int i = 0; i < segment.length(); i++) {
                    left[0] += textRenderer.width(String.valueOf(segment.charAt(i)));
                    if (clickX < left[0]) {
                        if (insert && segmentStyle.method_10955() != null) style = segmentStyle;
                        return Optional.of(Boolean.TRUE);
                    }
                }
                return Optional.empty();
            }, class_2583.field_24360);
        }
    }
}
