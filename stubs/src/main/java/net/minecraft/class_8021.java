// Stand-in for Minecraft's Widget (class_8021).
package net.minecraft;

public interface class_8021 {
}
