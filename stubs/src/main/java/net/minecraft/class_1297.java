// Stand-in for Minecraft's Entity (class_1297): root of the player chain.
package net.minecraft;

public abstract class class_1297 {
}
