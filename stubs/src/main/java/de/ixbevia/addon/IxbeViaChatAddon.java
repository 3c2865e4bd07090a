// Stand-in for IxbeVia's chat-addon interface, read from the "ixbevia-chat" entrypoints.
package de.ixbevia.addon;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2561;

public interface IxbeViaChatAddon {
    class_2561 onIncomingChat(ChatMessageContext context, class_2561 displayed);

    default boolean delayIncomingChat(ChatMessageContext context) {
        return false;
    }

    default CompletableFuture<class_2561> onIncomingChatAsync(ChatMessageContext context, class_2561 displayed) {
        return CompletableFuture.completedFuture(onIncomingChat(context, displayed));
    }
}
