// Stand-in for Minecraft's AbstractParentElement (class_362): tracks the focused child.
package net.minecraft;

public abstract class class_362 implements class_4069 {
    private class_364 focused;

    @Override
    public class_364 focused() {
        return focused;
    }

    public void focus(class_364 child) {
        if (focused != null) focused.setFocused(false);
        focused = child;
        if (child != null) child.setFocused(true);
    }
}
