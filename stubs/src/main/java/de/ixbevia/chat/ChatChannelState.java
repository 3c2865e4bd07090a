// Stand-in for IxbeVia's chat channel state (only the channels with their German labels).
package de.ixbevia.chat;

import net.minecraft.class_2561;

public final class ChatChannelState {
    private ChatChannelState() {
    }

    public enum ChatChannel {
        WHISPER("[Flüstern]", "ixbevia.chat.channel.whisper"),
        SAY("[Sprechen]", "ixbevia.chat.channel.say"),
        SHOUT("[Rufen]", "ixbevia.chat.channel.shout"),
        TRADE("[Handel]", "ixbevia.chat.channel.trade");

        public final String label;
        public final String translationKey;

        ChatChannel(String label, String translationKey) {
            this.label = label;
            this.translationKey = translationKey;
        }

        public class_2561 displayLabel() {
            return class_2561.method_43471(translationKey);
        }
    }
}
