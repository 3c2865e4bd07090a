// Stand-in for Minecraft's ResourceManager (class_3300): every pack's copy of a resource.
package net.minecraft;

import java.util.List;

@FunctionalInterface
public interface class_3300 {
    List<class_3298> method_14489(class_2960 id);
}
