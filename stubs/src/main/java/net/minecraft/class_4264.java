// Stand-in for Minecraft's PressableWidget (class_4264): a widget that can be pressed.
package net.minecraft;

public abstract class class_4264 extends class_339 {
    protected class_4264(int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
    }
}
