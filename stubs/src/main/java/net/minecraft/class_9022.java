// Stand-in for Minecraft's NumberFormat (class_9022): a score's number format override.
package net.minecraft;

public interface class_9022 {
}
