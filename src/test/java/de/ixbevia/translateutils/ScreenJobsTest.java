/*
 * Drives PrivacyConsentScreen, ProtectedUsersScreen and the translateutils client commands in a
 * game joined to ottonien.example. click presses a button found by its label, and fields reads the
 * text fields in order. All tests edit the shared active config directly, so each first sets the
 * fields its assertions depend on.
 */
package de.ixbevia.translateutils;

import java.net.URI;
import java.nio.file.Files;
import java.util.List;

import net.fabricmc.fabric.impl.command.client.ClientCommandInternals;
import net.minecraft.class_11908;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_342;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The consent and protected-users screens, and the client commands. */
class ScreenJobsTest {
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = Game.start();
        Game.join("ottonien.example");
    }

    @Test
    void privacyScreenLinksDeclinesAndAcceptsWithBundleActivation() throws Exception {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        // Consent and full translation are reset so that Accept's effect on both can be seen.
        config.privacyAcceptedAt = "";
        config.fullTranslationEnabled = false;
        client.method_1507(new PrivacyConsentScreen(null, PrivacyConsentScreen.Activation.FULL));
        click("Read the full privacy notice");
        // The notice button opens a class_407 screen whose link() is the privacy URL.
        assertEquals(URI.create("https://privacy.example/datenschutz-translate"), ((class_407) client.field_1755).link());
        client.method_1507(new PrivacyConsentScreen(null, PrivacyConsentScreen.Activation.FULL));
        click("Decline");
        assertNull(client.field_1755);
        assertFalse(config.privacyAccepted());

        // Counted before Accept, so a new bundle request made by the activation can be detected.
        int bundleRequests = Main.web.bundleRequestCount();
        client.method_1507(new PrivacyConsentScreen(null, PrivacyConsentScreen.Activation.FULL));
        click("Accept");
        assertNull(client.field_1755);
        assertTrue(config.privacyAccepted() && config.fullTranslationEnabled);
        // Accept also saved the config. Pretty printing writes "key": value with a space, which
        // the string check depends on.
        assertTrue(Files.readString(Game.DIR.resolve("config/ixbevia-translateutils/config.json")).contains("\"fullTranslationEnabled\": true"));
        // The bundle is fetched asynchronously, so the test waits for a new request and registry
        // version 1.
        Game.until("the activated bundle", () -> Main.web.bundleRequestCount() > bundleRequests && TranslationRegistry.version() == 1);
    }

    @Test
    void protectedUsersScreenEditsCompletesPagesAndSavesValidUniqueNames() {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        config.protectedOriginalUsers = "Alex,bob";
        client.method_1507(new ProtectedUsersScreen(null));
        assertEquals(List.of("Alex", "bob"), fields());
        // "−" removes Alex, and "jo" is completed to the online player Johanna: the suggestion
        // shows "hanna" and key 258 (Tab) accepts it.
        click("−");
        click("+");
        ((class_342) client.field_1755.focused()).type("jo");
        assertEquals("hanna", ((class_342) client.field_1755.focused()).suggestion());
        client.field_1755.method_25404(new class_11908(258, 0, 0));
        click("+");
        ((class_342) client.field_1755.focused()).type("BOB");
        click("+");
        ((class_342) client.field_1755.focused()).type("kein Name!");
        // All four fields are still shown, but Escape (256) saves only "bob,Johanna": "BOB"
        // repeats bob ignoring case, and "kein Name!" is not a valid name.
        assertEquals(List.of("bob", "Johanna", "BOB", "kein Name!"), fields());
        client.field_1755.method_25404(new class_11908(256, 0, 0));
        assertNull(client.field_1755);
        assertEquals("bob,Johanna", config.protectedOriginalUsers);

        // Seven names fill five fields on the first page; "›" shows the remaining two.
        config.protectedOriginalUsers = "a1,a2,a3,a4,a5,a6,a7";
        client.method_1507(new ProtectedUsersScreen(null));
        assertEquals(5, fields().size());
        click("›");
        assertEquals(List.of("a6", "a7"), fields());
        client.method_1507(null);
    }

    @Test
    void commandsOpenTheScreensAndRunTheSwitches() {
        // Gives consent and joins the server before the commands run.
        Game.translating();
        command("translateutils privacy");
        assertInstanceOf(PrivacyConsentScreen.class, client.field_1755);
        command("translateutils users");
        assertInstanceOf(ProtectedUsersScreen.class, client.field_1755);
        client.method_1507(null);
        command("translateutils debug");
        assertTrue(TranslateDebugMode.isEnabled());
        // Each "debug" command toggles the mode, so the second call turns it back off.
        assertEquals("Translation debug mode on: translation also runs off Ottonien.", lastChat());
        command("translateutils debug");
        assertFalse(TranslateDebugMode.isEnabled());
        command("translateutils admin");
        Game.until("the admin answer", () -> lastChat().equals("Admin scan refused."));

        // Caches exactly one action-bar translation, which the upload command below must report as
        // one queued entry.
        client.field_1705.method_1758(class_2561.method_43470("Der Wein ist neu"), false);
        Game.until("the cached action bar", () -> client.field_1705.overlayMessage().getString().equals("The Wine is new"));
        command("translateutils cache upload");
        assertEquals("Cache entries queued for upload: 1", lastChat());
        command("translateutils cache clear");
        assertEquals("Translation cache cleared.", lastChat());
        // After clear, lookup finds nothing for that text.
        assertNull(ClientTranslationService.lookup(TranslationScope.ACTION_BAR, "Der Wein ist neu"));
        command("translateutils bundle");
        // Either answer is accepted, since the privacy test may already have activated v1.
        Game.until("the bundle answer", () -> lastChat().matches("Approved bundle (updated|unchanged): v1"));
    }

    private static void command(String line) {
        // executeCommand reports whether the command was handled, and runTasks then runs the work
        // it queued, such as opening a screen.
        assertTrue(ClientCommandInternals.executeCommand(line));
        client.runTasks();
    }

    private static String lastChat() {
        // An empty chat gives "", so comparisons do not throw.
        return Game.chat().isEmpty() ? "" : Game.chat().getLast().getString();
    }

    private static void click(String label) {
        // Presses the first button with exactly this label; orElseThrow fails the test if there is
        // none.
        client.field_1755.children().stream()
                .filter(child -> child instanceof class_4185 button && button.message().getString().equals(label))
                .map(class_4185.class::cast).findFirst().orElseThrow().press();
    }

    private static List<String> fields() {
        // method_1882 returns each field's current text, in the order the screen's children list
        // them.
        return client.field_1755.children().stream().filter(class_342.class::isInstance)
                .map(child -> ((class_342) child).method_1882()).toList();
    }
}
