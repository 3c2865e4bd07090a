// Stand-in for IxbeVia's incoming chat pipeline: passes each line through the chat addons into the chat HUD.
package de.ixbevia.chat;

import de.ixbevia.addon.ChatMessageContext;
import de.ixbevia.addon.IxbeViaChatAddon;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2561;
import net.minecraft.class_310;

public final class ChatPipeline {
    private static final List<Line> HISTORY = new ArrayList<>();

    private static final class Line {
        final ChatMessageContext context;
        volatile class_2561 produced;
        volatile boolean refreshedWhilePending;

        Line(ChatMessageContext context) {
            this.context = context;
        }
    }

    private ChatPipeline() {
    }

    public static void receive(class_2561 message, ChatSpeakerClassifier.SpeakerKind kind) {
        ChatMessageContext context = new ChatMessageContext(true, message, message, kind);
        Line line = new Line(context);
        synchronized (HISTORY) {
            HISTORY.add(line);
        }
        List<IxbeViaChatAddon> addons = addons();
        if (addons.stream().noneMatch(addon -> addon.delayIncomingChat(context))) {
            add(line, render(context, addons));
            return;
        }
        CompletableFuture<class_2561> result = CompletableFuture.completedFuture(message);
        for (IxbeViaChatAddon addon : addons) {
            result = result.thenCompose(shown -> addon.onIncomingChatAsync(context, shown));
        }
        result.handle((shown, error) -> error == null && shown != null ? shown : message)
            .thenAccept(shown -> class_310.method_1551().execute(() ->
                add(line, line.refreshedWhilePending ? render(context, addons) : shown)));
    }

    /** Renders the received history again and replaces each produced chat line in place (a pending one when added). */
    public static void rerender() {
        List<class_2561> lines = class_310.method_1551().field_1705.method_1743().messages();
        List<IxbeViaChatAddon> addons = addons();
        List<Line> history;
        synchronized (HISTORY) {
            history = List.copyOf(HISTORY);
        }
        for (Line line : history) {
            if (line.produced == null) {
                line.refreshedWhilePending = true;
                continue;
            }
            int index = indexOf(lines, line.produced);
            if (index < 0) continue;
            class_2561 shown = render(line.context, addons);
            lines.set(index, shown);
            line.produced = shown;
        }
    }

    public static void clearHistory() {
        synchronized (HISTORY) {
            HISTORY.clear();
        }
    }

    private static class_2561 render(ChatMessageContext context, List<IxbeViaChatAddon> addons) {
        class_2561 shown = context.displayed();
        for (IxbeViaChatAddon addon : addons) {
            shown = addon.onIncomingChat(context, shown);
        }
        return shown;
    }

    private static void add(Line line, class_2561 shown) {
        line.produced = shown;
        class_310.method_1551().field_1705.method_1743().method_1812(shown);
    }

    private static int indexOf(List<class_2561> lines, class_2561 produced) {
        for (int index = lines.size() - 1; index >= 0; index--) {
            if (lines.get(index) == produced) return index;
        }
        return -1;
    }

    private static List<IxbeViaChatAddon> addons() {
        return FabricLoader.getInstance().getEntrypoints("ixbevia-chat", IxbeViaChatAddon.class);
    }
}
