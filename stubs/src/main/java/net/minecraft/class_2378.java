// Stand-in for Minecraft's Registry (class_2378): values registered under identifiers.
package net.minecraft;

public interface class_2378<T> extends class_2359<T> {
    class_2960 method_10221(T value);

    void register(class_2960 id, T value);

    T get(class_2960 id);
}
