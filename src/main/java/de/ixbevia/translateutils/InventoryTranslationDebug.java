package de.ixbevia.translateutils;

import java.util.LinkedHashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_465;
import net.minecraft.class_7923;

/** Logs the translation state of container items whenever a container screen opens or its slots change. */
final class InventoryTranslationDebug {
    private static class_465<?> trackedScreen;
    private static long trackedFingerprint;
    private static int ticks;

    private InventoryTranslationDebug() {
    }

    static void register() {
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            if (screen instanceof class_465<?> handled) {
                trackedScreen = handled;
                trackedFingerprint = fingerprint(handled);
                report(client, handled, "OPEN");
            }
        });
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (++ticks % 10 != 0) return;
            if (client.field_1755 instanceof class_465<?> handled) {
                long current = fingerprint(handled);
                if (handled != trackedScreen || current != trackedFingerprint) {
                    trackedScreen = handled;
                    trackedFingerprint = current;
                    report(client, handled, "SLOTS_CHANGED");
                }
            } else {
                trackedScreen = null;
                trackedFingerprint = 0;
            }
        });
    }

    private static void report(class_310 client, class_465<?> handled, String reason) {
        Map<String, class_1799> unique = new LinkedHashMap<>();
        int nonEmptySlots = 0;
        for (class_1735 slot : handled.method_17577().field_7761) {
            class_1799 stack = slot.method_7677();
            if (stack == null || stack.method_7960()) continue;
            nonEmptySlots++;
            class_2561 name = stack.method_7964();
            String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            unique.putIfAbsent(id + "\u0000" + name.getString(), stack);
            ItemTranslationPreloader.preload(stack, client);
        }

        int overrides = 0;
        int cached = 0;
        int pending = 0;
        int missing = 0;
        TranslateUtils.LOGGER.info("[inventory-debug] {} screen=\"{}\" slots={} nonEmpty={} unique={}",
            reason, clean(handled.method_25440().getString()), handled.method_17577().field_7761.size(),
            nonEmptySlots, unique.size());

        for (class_1799 stack : unique.values()) {
            class_2561 displayed = stack.method_7964();
            String id = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            String key = GermanResourcePackTranslations.translationKey(displayed);
            String german = GermanResourcePackTranslations.germanOverride(displayed);
            class_2561 sourceText = stack.method_65130() == null
                    ? GermanResourcePackTranslations.source(displayed)
                    : displayed;
            String source = sourceText.getString();
            String translation = ClientTranslationService.lookup(TranslationScope.ITEM_NAME, source);
            boolean inFlight = ClientTranslationService.isInFlight(TranslationScope.ITEM_NAME, source);
            String state;
            if (translation != null) {
                state = "CACHED";
                cached++;
            } else if (inFlight) {
                state = "IN_FLIGHT";
                pending++;
            } else {
                state = "MISSING";
                missing++;
            }
            if (german != null) overrides++;
            TranslateUtils.LOGGER.info(
                "[inventory-debug] item={} key={} displayed=\"{}\" de_de=\"{}\" source=\"{}\" state={} translation=\"{}\"",
                id, key == null ? "<literal/custom>" : key, clean(displayed.getString()),
                german == null ? "<none>" : clean(german), clean(source), state,
                translation == null ? "<none>" : clean(translation));
        }
        TranslateUtils.LOGGER.info(
            "[inventory-debug] SUMMARY overrides={} cached={} inFlight={} missing={}",
            overrides, cached, pending, missing);
    }

    private static long fingerprint(class_465<?> handled) {
        long value = 1;
        for (class_1735 slot : handled.method_17577().field_7761) {
            class_1799 stack = slot.method_7677();
            value = 31 * value + (stack == null || stack.method_7960()
                    ? 0
                    : 31L * class_7923.field_41178.method_10206(stack.method_7909())
                    + stack.method_7947() + stack.method_57353().hashCode());
        }
        return value;
    }

    private static String clean(String value) {
        if (value == null) return "";
        return value.replace('\n', ' ').replace('\r', ' ').replace('"', '\'').replaceAll("\\s+", " ").trim();
    }
}
