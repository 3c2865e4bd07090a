// Stand-in for Minecraft's HandledScreen (class_465): a container screen over a screen handler's slots.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 implements class_3936<T> {
    private final T handler;

    protected class_465(T handler, class_2561 title) {
        super(title);
        this.handler = handler;
    }

    @Override
    public T method_17577() {
        return handler;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float deltaTicks) {
        context.method_27534(field_22793, method_25440(), field_22789 / 2, 6, 0xFF404040);
        super.method_25394(context, mouseX, mouseY, deltaTicks);
    }
}
