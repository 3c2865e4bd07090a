// Stand-in for Minecraft's IndexedIterable (class_2359): values with numeric raw ids.
package net.minecraft;

public interface class_2359<T> {
    int method_10206(T value);
}
