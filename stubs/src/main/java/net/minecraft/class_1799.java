// Stand-in for Minecraft's ItemStack (class_1799): item, count, custom name and lore; the tooltip is built from them.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public final class class_1799 implements class_9322 {
    public static final class_1799 EMPTY = new class_1799(null, 0);

    private final class_1792 item;
    private final int count;
    private class_2561 customName;
    private List<class_2561> lore = List.of();

    public class_1799(class_1792 item, int count) {
        this.item = item;
        this.count = count;
    }

    public List<class_2561> method_7950(class_1792.class_9635 context, class_1657 player, class_1836 type) {
        List<class_2561> lines = new ArrayList<>();
        // The name line is added bare: no rarity colour, and no italic for a custom name, unlike
        // the tooltip in Minecraft.
        if (method_7960()) return lines;
        lines.add(method_7964());
        lines.addAll(lore);
        if (type.advanced()) {
            lines.add(class_2561.method_43470(class_7923.field_41178.method_10221(item).toString()).method_27692(class_124.field_1063));
        }
        return lines;
    }

    public class_2561 method_7964() {
        return customName != null ? customName : class_2561.method_43471(item.translationKey());
    }

    public class_2561 method_65130() {
        return customName;
    }

    public boolean method_7960() {
        return item == null || count <= 0;
    }

    public class_1792 method_7909() {
        // For EMPTY this returns null, where Minecraft gives air for an empty stack.
        return item;
    }

    public int method_7947() {
        return count;
    }

    @Override
    public class_9323 method_57353() {
        return new class_9323.Simple(customName, lore);
    }

    public class_1799 setCustomName(class_2561 customName) {
        this.customName = customName;
        return this;
    }

    public class_1799 setLore(List<class_2561> lore) {
        this.lore = List.copyOf(lore);
        return this;
    }
}
