// Stand-in for Minecraft's TooltipType (class_1836): basic or advanced (F3+H) tooltips.
package net.minecraft;

public interface class_1836 {
    class_1837 field_41070 = new class_1837(false);
    class_1837 field_41071 = new class_1837(true);

    boolean advanced();

    record class_1837(boolean advanced) implements class_1836 {
    }
}
