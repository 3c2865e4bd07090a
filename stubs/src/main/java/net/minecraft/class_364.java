// Stand-in for Minecraft's Element (class_364): focus and key input of a GUI element.
package net.minecraft;

public interface class_364 {
    default boolean method_25370() {
        return false;
    }

    default void setFocused(boolean focused) {
    }

    default boolean method_25404(class_11908 input) {
        return false;
    }
}
