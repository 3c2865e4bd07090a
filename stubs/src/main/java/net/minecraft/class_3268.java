// Stand-in for Minecraft's DefaultResourcePack (class_3268): the vanilla pack.
package net.minecraft;

public class class_3268 implements class_3262 {
}
