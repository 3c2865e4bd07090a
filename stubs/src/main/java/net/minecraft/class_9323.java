// Stand-in for Minecraft's ComponentMap (class_9323): a stack's components; equal when name and lore are.
package net.minecraft;

import java.util.List;

public interface class_9323 {
    record Simple(class_2561 customName, List<class_2561> lore) implements class_9323 {
    }
}
