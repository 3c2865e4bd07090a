/*
 * Checks in one flow what disconnect and stop clear or save: a protected chat original loaded for
 * a hovered line, an enabled admin scan, the translation cache file and the bundle sync.
 * fullTranslationEnabled is turned off around each chat receive and back on before the admin scan
 * and before the final HUD translation.
 */
package de.ixbevia.translateutils;

import de.ixbevia.IxbeViaClient;
import de.ixbevia.chat.ChatPipeline;
import de.ixbevia.chat.ChatSpeakerClassifier;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Disconnecting forgets protected originals and the admin scan; stopping flushes the cache and the workers. */
class ShutdownJobTest {
    @Test
    void disconnectClearsOriginalsAndAdminScanAndStoppingFlushesAndStops() throws Exception {
        class_310 client = Game.start();
        TranslateUtilsConfig config = Game.translating();
        config.fullTranslationEnabled = false;
        // The share is created through the stub API client, and its id is put on the chat line
        // with the wire marker so the hover can load the original.
        String id = IxbeViaClient.apiClient().createProtectedChatMessage("Geheimer Plan", List.of("Steve"), List.of("Secret plan")).join();
        class_2561 line = class_2561.method_43470("Alex: Secret plan" + ProtectedChatProtocol.wireMarker(id));
        ChatPipeline.receive(line, ChatSpeakerClassifier.SpeakerKind.PLAYER);
        Game.until("the loaded original", () -> Game.hover(Game.chat().getLast()).contains("Geheimer Plan"));
        config.fullTranslationEnabled = true;
        Main.web.setAdminToken(Main.DEVICE_TOKEN);
        assertTrue(TranslationAdminCapture.enable().get(10, TimeUnit.SECONDS));

        // After disconnect the admin scan is off, and after rejoining the same line only offers to
        // load the original again, showing the loaded original was forgotten.
        client.disconnect();
        assertFalse(TranslationAdminCapture.enabled());
        Game.join("ottonien.example");
        config.fullTranslationEnabled = false;
        ChatPipeline.receive(line, ChatSpeakerClassifier.SpeakerKind.PLAYER);
        assertEquals("Hover to load the protected original\n", Game.hover(Game.chat().getLast()));

        config.fullTranslationEnabled = true;
        client.field_1705.method_1758(class_2561.method_43470("Das Tor ist offen"), false);
        Game.until("the translation", () -> client.field_1705.overlayMessage().getString().equals("The Gate is open"));
        // stop is expected to write the cache file and shut the sync workers down, so a later
        // syncNow fails within five seconds.
        client.stop();
        Path cache = Game.DIR.resolve("config/ixbevia-translateutils/translations.json");
        assertTrue(Files.readString(cache).contains("The Gate is open"));
        assertThrows(Exception.class, () -> TranslationBundleSync.syncNow().get(5, TimeUnit.SECONDS));
    }
}
