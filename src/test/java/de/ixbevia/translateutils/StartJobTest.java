/*
 * Writes config.json and a local approved bundle into the mod's config folder before Game.start,
 * then checks that startup read both, pointed apiUrl at the fake translator, added the
 * ixbeviaTranslate$ methods to class_329 and registered the translateutils command. The server
 * bundle sync is then expected to replace the local bundle as a whole.
 */
package de.ixbevia.translateutils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.minecraft.class_329;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** Fabric loads the mod, applies its mixins, and the entrypoint joins handlers, config, bundle and commands. */
class StartJobTest {
    @Test
    void startLoadsConfigLocalBundleMixinsAndCommandsThenSyncs() throws Exception {
        Path modDir = Files.createDirectories(Game.DIR.resolve("config/ixbevia-translateutils"));
        Files.writeString(modDir.resolve("config.json"), "{\"fullTranslationEnabled\":true,\"privacyAcceptedAt\":\"2026-12-01T10:00:00Z\"}");
        Files.writeString(modDir.resolve("approved-de-en.json"), ApprovedTranslationBundleTest.bundle(
                ApprovedTranslationBundleTest.entry("TITLE", "", "Der Turm fällt", "The tower falls")));

        Game.start();

        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        assertTrue(config.privacyAccepted() && config.fullTranslationEnabled);
        assertEquals(Main.libreTranslate.translateUrl(), config.apiUrl);
        assertEquals("The tower falls", TranslationRegistry.lookup(TranslationScope.TITLE, "de", "en", "Der Turm fällt"));
        // Mixin-added methods are found by the ixbeviaTranslate$ part of their names among the
        // declared methods.
        assertTrue(Arrays.stream(class_329.class.getDeclaredMethods()).anyMatch(method -> method.getName().contains("ixbeviaTranslate$")));
        assertNotNull(ClientCommandManager.getActiveDispatcher().getRoot().getChild("translateutils"));
        Game.until("the bundle sync", () -> TranslationRegistry.version() == 1);
        // Version 1 is the server bundle, which lacks the local entry, so that lookup now gives
        // null while the server's entry answers.
        assertNull(TranslationRegistry.lookup(TranslationScope.TITLE, "de", "en", "Der Turm fällt"));
        assertEquals("Welcome to Ottonien", TranslationRegistry.lookup(TranslationScope.TITLE, "de", "en", "Willkommen in Ottonien"));
    }
}
