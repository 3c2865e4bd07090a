// Stand-in for Minecraft's GameOptions (class_315): the advanced-tooltips (F3+H) switch.
package net.minecraft;

public class class_315 {
    public boolean field_1827;
}
