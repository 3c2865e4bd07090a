// Stand-in for Fabric API's ScreenEvents: AFTER_INIT and the per-screen afterRender event.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;

/**
 * In Fabric API the screen's own init resets its events before BEFORE_INIT, which is absent here;
 * in this stub only the AFTER_INIT invoker drops afterRender listeners.
 */
public final class ScreenEvents {
    private static final Map<class_437, Event<AfterRender>> AFTER_RENDER = Collections.synchronizedMap(new WeakHashMap<>());

    // A screen's per-screen events start afresh each time it is initialised, before the AFTER_INIT listeners run.
    public static final Event<AfterInit> AFTER_INIT = EventFactory.createArrayBacked(AfterInit.class, listeners -> (client, screen, scaledWidth, scaledHeight) -> {
        AFTER_RENDER.remove(screen);
        for (AfterInit listener : listeners) listener.afterInit(client, screen, scaledWidth, scaledHeight);
    });

    private ScreenEvents() {
    }

    public static Event<AfterRender> afterRender(class_437 screen) {
        return AFTER_RENDER.computeIfAbsent(screen, key -> EventFactory.createArrayBacked(AfterRender.class, listeners -> (rendered, context, mouseX, mouseY, tickDelta) -> {
            for (AfterRender listener : listeners) listener.afterRender(rendered, context, mouseX, mouseY, tickDelta);
        }));
    }

    @FunctionalInterface
    public interface AfterInit {
        void afterInit(class_310 client, class_437 screen, int scaledWidth, int scaledHeight);
    }

    @FunctionalInterface
    public interface AfterRender {
        void afterRender(class_437 screen, class_332 drawContext, int mouseX, int mouseY, float tickDelta);
    }
}
