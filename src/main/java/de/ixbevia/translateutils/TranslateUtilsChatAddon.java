package de.ixbevia.translateutils;

import de.ixbevia.addon.ChatMessageContext;
import de.ixbevia.addon.IxbeViaChatAddon;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2561;

/**
 * Haengt die Mod in IxbeVias Chat-Pipeline: erst die Uebersetzung eingehender Zeilen, dann geschuetzte Originale,
 * deren Hover den "Original:"-Hover der Uebersetzung ersetzt.
 */
public final class TranslateUtilsChatAddon implements IxbeViaChatAddon {
    @Override
    public class_2561 onIncomingChat(ChatMessageContext context, class_2561 displayed) {
        return ProtectedChatHover.process(IncomingChatTranslator.translate(context, displayed));
    }

    @Override
    public boolean delayIncomingChat(ChatMessageContext context) {
        return IncomingChatTranslator.shouldDelay(context);
    }

    @Override
    public CompletableFuture<class_2561> onIncomingChatAsync(ChatMessageContext context, class_2561 displayed) {
        return IncomingChatTranslator.translateAsync(context, displayed).thenApply(ProtectedChatHover::process);
    }
}
