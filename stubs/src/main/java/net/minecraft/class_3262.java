// Stand-in for Minecraft's ResourcePack (class_3262): the pack a resource comes from.
package net.minecraft;

public interface class_3262 {
}
