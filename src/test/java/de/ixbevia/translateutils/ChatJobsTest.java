/*
 * Feeds received chat lines into ChatPipeline in a game started once, then polls the chat HUD with
 * Game.until, because translations and protected originals arrive asynchronously. The first test
 * checks the translated line, the "Original:" hover, the translated hover on the name, and that a
 * refresh rebuilds the line with the same hovers. The second creates protected messages through
 * the API client with recipient lists and checks the original hover, the refusal, the inline
 * variant after hovering, and a match for a line that carries no marker.
 */
package de.ixbevia.translateutils;

import de.ixbevia.IxbeViaClient;
import de.ixbevia.chat.ChatPipeline;
import de.ixbevia.chat.ChatSpeakerClassifier;

import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_408;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Incoming chat through IxbeVia's chat pipeline, and the protected originals of shared messages. */
class ChatJobsTest {
    /**
     * Shared by both tests, which also share the active config, so each test sets the flags it
     * depends on itself.
     */
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = Game.start();
        Game.translating();
    }

    @Test
    void incomingChatIsTranslatedWithOriginalHoverChannelLabelAndPrefixHover() {
        Game.translating().fullTranslationEnabled = true;
        // The name "Alex" is its own component with a show-text hover, so the assertions can see
        // that hover text inside a component is translated as well ("A Knight").
        ChatPipeline.receive(class_2561.method_43470("[Flüstern] ")
                .method_10852(class_2561.method_43470("Alex").method_10862(class_2583.field_24360
                        .method_10949(new class_2568.class_10613(class_2561.method_43470("Ein Ritter")))))
                .method_27693(": Hallo Freund, der Markt ist offen"), ChatSpeakerClassifier.SpeakerKind.PLAYER);
        // The line is held back until its translation is ready, so the test waits for the exact
        // translated text, including "[Whisper]" for the channel label.
        Game.until("the delayed chat line", () -> !Game.chat().isEmpty()
                && Game.chat().getLast().getString().equals("[Whisper] Alex: Hello Friend, the Market is open"));
        class_2561 shown = Game.chat().getLast();
        assertTrue(Game.hover(shown).contains("Original:\n[Flüstern] Alex: Hallo Freund, der Markt ist offen"), Game.hover(shown));
        assertTrue(Game.hover(shown).contains("A Knight"), Game.hover(shown));

        // The refreshed line must be a new Text object (assertNotSame) that still carries exactly
        // the same hovers, so rebuilding does not lose the original.
        IxbeViaCompat.requestChatRefresh();
        client.runTasks();
        assertNotSame(shown, Game.chat().getLast());
        assertEquals(Game.hover(shown), Game.hover(Game.chat().getLast()));
    }

    @Test
    void sharedMessagesShowTheProtectedOriginalOnlyToRecipients() {
        TranslateUtilsConfig config = Game.translating();
        // With inline off, the protected original can only appear in the hover.
        config.protectedOriginalInline = false;
        ChatPipeline.clearHistory();
        // The first share is addressed to Steve and its original is loaded into the hover; the
        // second goes only to Johanna and shows the refusal text instead.
        class_2561 line = share("Alex", "Steve", "Das Treffen ist heute Nacht", "The meeting is tonight");
        assertEquals("Alex: The meeting is tonight", line.getString());
        Game.until("the loaded original", () -> Game.hover(Game.chat().getLast()).contains("Original:\nDas Treffen ist heute Nacht"));
        share("Bob", "Johanna", "Nur für Johanna", "Only for Johanna");
        Game.until("the refusal", () -> Game.hover(Game.chat().getLast()).contains("The original is not shared with you."));

        Game.join("ottonien.example");
        // Inline is turned on after rejoining. The chat screen is then opened and the line is
        // rendered with the mouse over the shared row, because the inline "↳ Original:" line only
        // appears after a hover.
        config.protectedOriginalInline = true;
        client.method_1507(new class_408(""));
        int index = Game.chat().indexOf(Game.chat().stream().filter(text -> text.getString().equals(line.getString())).findFirst().orElseThrow());
        // The mouse sits at x 60 and two pixels below the top of the row at index, which keeps it
        // inside that row.
        client.render(60, client.field_1705.method_1743().lineY(index, client.method_22683().method_4502()) + 2);
        Game.until("the inline original after hovering", () -> Game.chat().stream()
                .anyMatch(text -> text.getString().equals("↳ Original: Das Treffen ist heute Nacht")));
        client.method_1507(null);

        config.protectedOriginalInline = false;
        // This line carries no wire marker, so its original can only be found by matching the
        // shown text against the message just created.
        IxbeViaClient.apiClient().createProtectedChatMessage("Wir sehen uns am Tor", List.of("Steve"), List.of("See you at the gate")).join();
        ChatPipeline.receive(class_2561.method_43470("Bob: See you at the gate"), ChatSpeakerClassifier.SpeakerKind.PLAYER);
        Game.until("the inbox match", () -> Game.hover(Game.chat().getLast()).contains("Original:\nWir sehen uns am Tor"));
    }

    /**
     * join blocks until the API returns the message id. The chat size is read before receive, so
     * the wait ends on the first new line, which is then returned.
     */
    private static class_2561 share(String sender, String recipient, String original, String shown) {
        String id = IxbeViaClient.apiClient().createProtectedChatMessage(original, List.of(recipient), List.of(shown)).join();
        int lines = Game.chat().size();
        ChatPipeline.receive(class_2561.method_43470(sender + ": " + shown + " " + ProtectedChatProtocol.wireMarker(id)),
                ChatSpeakerClassifier.SpeakerKind.PLAYER);
        Game.until("the shared line", () -> Game.chat().size() > lines);
        return Game.chat().getLast();
    }
}
