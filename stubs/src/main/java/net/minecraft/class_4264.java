// Stand-in for Minecraft's PressableWidget (class_4264): pressed by Enter or Space while focused.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }

    public abstract void press();

    @Override
    public boolean method_25404(class_11908 input) {
        if (input.comp_4795() != 257 && input.comp_4795() != 32) return false;
        press();
        return true;
    }
}
