// Stand-in for Minecraft's HoverEvent (class_2568) with its ShowText record (class_10613).
package net.minecraft;

public interface class_2568 {
    record class_10613(class_2561 comp_3510) implements class_2568 {
    }
}
