// Stand-in for Minecraft's PlayerEntity (class_1657): the inventory; the main hand is hotbar slot 0.
package net.minecraft;

public abstract class class_1657 extends class_1309 {
    private final class_1661 inventory = new class_1661();

    public class_1661 method_31548() {
        return inventory;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.method_5438(0);
    }
}
