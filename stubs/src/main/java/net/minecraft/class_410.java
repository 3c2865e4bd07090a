// Stand-in for Minecraft's ConfirmScreen (class_410): shows a question and a message.
package net.minecraft;

public class class_410 extends class_437 {
    private final class_2561 message;

    public class_410(class_2561 title, class_2561 message) {
        super(title);
        this.message = message;
    }

    /**
     * Draws only the title and the message. There are no yes or no buttons and no callback, unlike
     * the game's confirm screen.
     */
    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22793, method_25440(), field_22789 / 2, 70, 0xFFFFFFFF);
        context.method_27534(field_22793, message, field_22789 / 2, 90, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }
}
