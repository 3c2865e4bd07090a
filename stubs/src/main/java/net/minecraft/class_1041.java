// Stand-in for Minecraft's Window (class_1041): a fixed scaled size.
package net.minecraft;

/**
 * The scaled size is fixed when built in this stub; Minecraft's window recomputes it on resize and
 * GUI-scale changes.
 */
public final class class_1041 {
    private final int scaledWidth;
    private final int scaledHeight;

    public class_1041(int scaledWidth, int scaledHeight) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
    }

    public int method_4502() {
        return scaledHeight;
    }

    public int scaledWidth() {
        return scaledWidth;
    }
}
