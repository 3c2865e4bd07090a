// Stand-in for Minecraft's TextFieldWidget (class_342): text clipped to a max length, change listener, suggestion.
package net.minecraft;

import java.util.function.Consumer;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;
    private Consumer<String> changedListener;
    private String suggestion;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 narrationText) {
        super(x, y, width, height, narrationText);
        this.textRenderer = textRenderer;
    }

    public void method_1880(int maxLength) {
        // Text already longer than the new limit is not cut here, unlike Minecraft, which shortens
        // it and notifies the change listener.
        this.maxLength = maxLength;
    }

    public void method_1852(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    public String method_1882() {
        return text;
    }

    public void method_1863(Consumer<String> changedListener) {
        this.changedListener = changedListener;
    }

    // The cursor always stays at the end of the text.
    public void method_1872(boolean shiftKeyPressed) {
    }

    public void method_1887(String suggestion) {
        this.suggestion = suggestion;
    }

    public String suggestion() {
        return suggestion;
    }

    /** Types characters at the end, as far as the max length allows. */
    public void type(String chars) {
        String typed = chars.substring(0, Math.min(chars.length(), maxLength - text.length()));
        if (!typed.isEmpty()) changed(text + typed);
    }

    private void changed(String value) {
        text = value;
        if (changedListener != null) changedListener.accept(text);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_35720(textRenderer, class_2561.method_43470(text).method_30937(), x + 4, y + (height - 8) / 2, 0xFFE0E0E0);
        if (suggestion != null && !suggestion.isEmpty()) {
            context.method_35720(textRenderer, class_2561.method_43470(suggestion).method_30937(),
                    x + 4 + textRenderer.width(text), y + (height - 8) / 2, 0xFF808080);
        }
    }
}
