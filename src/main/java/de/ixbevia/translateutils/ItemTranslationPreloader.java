/*
 * Every 20th client tick while a player exists, passes each stack in the player's inventory, and
 * in the open container screen if there is one, to preload. Preload requests a translation of the
 * item's source name, then builds the stack's tooltip once and discards the result.
 */
package de.ixbevia.translateutils;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_465;

/** Laedt Uebersetzungen fuer Itemnamen und Tooltips im Inventar und in geoeffneten Containern vor. */
final class ItemTranslationPreloader {
    private static int ticks;

    private ItemTranslationPreloader() {
    }

    static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // The null check comes before the increment, so the counter only advances while a
            // player exists.
            if (client.field_1724 == null || ++ticks % 20 != 0) return;
            class_1661 inventory = client.field_1724.method_31548();
            for (int slot = 0; slot < inventory.method_5439(); slot++) {
                preload(inventory.method_5438(slot), client);
            }
            if (client.field_1755 instanceof class_465<?> handled) {
                for (class_1735 slot : handled.method_17577().field_7761) {
                    preload(slot.method_7677(), client);
                }
            }
        });
    }

    static void preload(class_1799 stack, class_310 client) {
        if (stack == null || stack.method_7960()) return;
        class_2561 sourceName = GermanResourcePackTranslations.source(stack.method_7964());
        // The callback does nothing; the request is made only so the translation gets fetched.
        ClientTranslationService.request(TranslationScope.ITEM_NAME, sourceName.getString(), () -> {});
        // The name request needs no world, but the tooltip context needs both world and player.
        if (client.field_1687 == null || client.field_1724 == null) return;
        try {
            // Tooltip einmal aufbauen, damit dabei angestossene Uebersetzungen vorab angefragt werden
            stack.method_7950(class_1792.class_9635.method_59528(client.field_1687),
                client.field_1724, client.field_1690.field_1827 ? class_1836.field_41071 : class_1836.field_41070);
        } catch (RuntimeException error) {
            // Only runtime exceptions are caught, logged at debug level and swallowed, so one
            // failing stack does not end the slot loop.
            TranslateUtils.LOGGER.debug("Item-Tooltip konnte nicht vorgeladen werden: {}", error.toString());
        }
    }
}
