// Stand-in for Minecraft's ChatScreen (class_408): the open chat, with its input field focused.
package net.minecraft;

public class class_408 extends class_437 {
    private final String initialText;
    private class_342 input;

    public class_408(String initialText) {
        super(class_2561.method_43470("Chat"));
        this.initialText = initialText;
    }

    @Override
    protected void method_25426() {
        input = new class_342(field_22793, 4, field_22790 - 12, field_22789 - 4, 12, class_2561.method_43470("Chat"));
        input.method_1880(256);
        input.method_1852(initialText);
        method_37063(input);
        method_48265(input);
    }

    public String text() {
        return input == null ? initialText : input.method_1882();
    }
}
