// Stand-in for Minecraft's Item (class_1792): an item type, named through its registry id.
package net.minecraft;

public class class_1792 {
    /** item.<namespace>.<path> of the id it is registered under. */
    public String translationKey() {
        class_2960 id = class_7923.field_41178.method_10221(this);
        return "item." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    public interface class_9635 {
        static class_9635 method_59528(class_1937 world) {
            return new class_9635() {
            };
        }
    }
}
