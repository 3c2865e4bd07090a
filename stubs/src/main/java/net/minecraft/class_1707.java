// Stand-in for Minecraft's GenericContainerScreenHandler (class_1707): one slot per given stack.
package net.minecraft;

import java.util.List;

public class class_1707 extends class_1703 {
    public class_1707(List<class_1799> stacks) {
        for (class_1799 stack : stacks) field_7761.add(new class_1735(stack));
    }
}
