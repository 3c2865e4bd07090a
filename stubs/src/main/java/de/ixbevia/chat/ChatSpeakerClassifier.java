// Stand-in for IxbeVia's chat speaker classifier (only the speaker kinds).
package de.ixbevia.chat;

public final class ChatSpeakerClassifier {
    private ChatSpeakerClassifier() {
    }

    public enum SpeakerKind { PLAYER, NPC, UNKNOWN }
}
