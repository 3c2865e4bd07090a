// Stand-in for Minecraft's ClickEvent (class_2558): only ever passed as null by the mod.
package net.minecraft;

public interface class_2558 {
}
