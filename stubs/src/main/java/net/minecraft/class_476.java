// Stand-in for Minecraft's GenericContainerScreen (class_476): a chest-like screen with one slot per stack.
package net.minecraft;

import java.util.List;

public class class_476 extends class_465<class_1707> {
    public class_476(class_2561 title, List<class_1799> stacks) {
        super(new class_1707(stacks), title);
    }
}
