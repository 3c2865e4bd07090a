// Stand-in for Minecraft's ComponentHolder (class_9322): something with data components.
package net.minecraft;

public interface class_9322 {
    class_9323 method_57353();
}
