// Stand-in for Minecraft's ConfirmScreen (class_410): a question with Yes/No buttons answering a callback.
package net.minecraft;

import java.util.function.Consumer;

public class class_410 extends class_437 {
    private final Consumer<Boolean> callback;
    private final class_2561 message;

    public class_410(Consumer<Boolean> callback, class_2561 title, class_2561 message) {
        super(title);
        this.callback = callback;
        this.message = message;
    }

    @Override
    protected void method_25426() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Yes"), button -> answer(true))
                .method_46434(field_22789 / 2 - 155, field_22790 / 6 + 96, 150, 20).method_46431());
        method_37063(class_4185.method_46430(class_2561.method_43470("No"), button -> answer(false))
                .method_46434(field_22789 / 2 + 5, field_22790 / 6 + 96, 150, 20).method_46431());
    }

    protected void answer(boolean confirmed) {
        callback.accept(confirmed);
    }

    @Override
    public void method_25419() {
        answer(false);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22793, method_25440(), field_22789 / 2, 70, 0xFFFFFFFF);
        context.method_27534(field_22793, message, field_22789 / 2, 90, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }
}
