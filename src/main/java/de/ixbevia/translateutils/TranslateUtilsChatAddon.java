package de.ixbevia.translateutils;

import de.ixbevia.addon.ChatMessageContext;
import de.ixbevia.addon.IxbeViaChatAddon;

import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2561;

/** Haengt die Mod in IxbeVias Chat-Pipeline: geschuetzte Originale, dann die Uebersetzung eingehender Zeilen. */
public final class TranslateUtilsChatAddon implements IxbeViaChatAddon {
    @Override
    public class_2561 onIncomingChat(ChatMessageContext context, class_2561 displayed) {
        return IncomingChatTranslator.translate(context, ProtectedChatHover.process(displayed));
    }

    @Override
    public boolean delayIncomingChat(ChatMessageContext context) {
        return IncomingChatTranslator.shouldDelay(context);
    }

    @Override
    public CompletableFuture<class_2561> onIncomingChatAsync(ChatMessageContext context, class_2561 displayed) {
        return IncomingChatTranslator.translateAsync(context, ProtectedChatHover.process(displayed));
    }
}
