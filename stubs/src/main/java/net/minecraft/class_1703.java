// Stand-in for Minecraft's ScreenHandler (class_1703): the slots of an open container.
package net.minecraft;

public abstract class class_1703 {
    public final class_2371<class_1735> field_7761 = class_2371.of();
}
