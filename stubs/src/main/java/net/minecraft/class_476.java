// Stand-in for Minecraft's GenericContainerScreen (class_476): the plain chest-like container screen.
package net.minecraft;

import java.util.List;

public class class_476 extends class_465<class_1707> {
    public class_476(class_1707 handler, class_2561 title) {
        super(handler, title);
    }

    /** A container screen with one slot per stack. */
    public class_476(class_2561 title, List<class_1799> stacks) {
        this(new class_1707(stacks), title);
    }
}
