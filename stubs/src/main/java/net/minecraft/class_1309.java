// Stand-in for Minecraft's LivingEntity (class_1309): the main-hand stack.
package net.minecraft;

public abstract class class_1309 extends class_1297 {
    public class_1799 method_6047() {
        // Always empty in this stub, unlike Minecraft, which returns the held stack.
        return class_1799.EMPTY;
    }
}
