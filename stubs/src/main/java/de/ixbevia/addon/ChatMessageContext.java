// Stand-in for IxbeVia's chat message context handed to chat addons.
package de.ixbevia.addon;

import de.ixbevia.chat.ChatSpeakerClassifier;

import net.minecraft.class_2561;

public record ChatMessageContext(boolean incoming, class_2561 original, class_2561 displayed,
        ChatSpeakerClassifier.SpeakerKind speakerKind) {
}
