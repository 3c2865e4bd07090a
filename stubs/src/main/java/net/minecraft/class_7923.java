// Stand-in for Minecraft's Registries (class_7923): the item registry, filled by whoever registers items.
package net.minecraft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class class_7923 {
    public static final class_7922<class_1792> field_41178 = new Defaulted<>(class_2960.method_60655("minecraft", "air"));

    private class_7923() {
    }

    private static final class Defaulted<T> implements class_7922<T> {
        private final class_2960 defaultId;
        private final List<T> values = new ArrayList<>();
        private final Map<T, class_2960> ids = new HashMap<>();
        private final Map<class_2960, T> byId = new HashMap<>();

        Defaulted(class_2960 defaultId) {
            this.defaultId = defaultId;
        }

        @Override
        public synchronized class_2960 method_10221(T value) {
            return ids.getOrDefault(value, defaultId);
        }

        @Override
        public synchronized int method_10206(T value) {
            return Math.max(0, values.indexOf(value));
        }

        @Override
        public synchronized void register(class_2960 id, T value) {
            values.add(value);
            ids.put(value, id);
            byId.put(id, value);
        }

        /**
         * An unknown id gives null here, while the game's defaulted registry gives its default
         * value, air. This registry also starts empty, so air is only present if a caller
         * registers it.
         */
        @Override
        public synchronized T get(class_2960 id) {
            return byId.get(id);
        }
    }
}
