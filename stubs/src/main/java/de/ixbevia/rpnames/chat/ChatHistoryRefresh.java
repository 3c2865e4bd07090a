// Stand-in for IxbeVia's chat history refresh: re-renders received chat once on the client thread.
package de.ixbevia.rpnames.chat;

import de.ixbevia.chat.ChatPipeline;

import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.class_310;

public final class ChatHistoryRefresh {
    private static final AtomicBoolean PENDING = new AtomicBoolean();

    private ChatHistoryRefresh() {
    }

    public static void request() {
        if (!PENDING.compareAndSet(false, true)) return;
        class_310.method_1551().execute(() -> {
            PENDING.set(false);
            ChatPipeline.rerender();
        });
    }
}
