// Stand-in for Minecraft's ResourcePack (class_3262): a named pack.
package net.minecraft;

@FunctionalInterface
public interface class_3262 {
    String name();
}
