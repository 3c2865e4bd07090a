/*
 * Exercises the translation hooks on the action bar, title, subtitle, boss bar, scoreboard, tab
 * list, item tooltips, held-item name and book pages in one started game. Each test sets German
 * text and often asserts that the untranslated text is shown first. It then waits with Game.until
 * for the English result, because translations arrive after later ticks. Player names and
 * resource-pack item names get their own checks: one must never reach the translator, the other
 * serves as the source text.
 */
package de.ixbevia.translateutils;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1259;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_2561;
import net.minecraft.class_266;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_3872;
import net.minecraft.class_7923;
import net.minecraft.class_9011;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** What the HUD, items and books show, through the mixins. */
class HudJobsTest {
    /**
     * Set once in start and shared by all tests in this class.
     */
    private static class_310 client;

    @BeforeAll
    static void start() {
        client = Game.start();
        Game.translating();
    }

    @Test
    void actionBarTitleAndSubtitleShowTheOriginalUntilTheTranslationArrives() {
        class_329 hud = client.field_1705;
        // The three setters feed the action bar, title and subtitle, as the getters used below
        // show.
        hud.method_1758(class_2561.method_43470("Die Wache ist hier"), false);
        hud.method_34004(class_2561.method_43470("Heute ist der Markt offen"));
        hud.method_34002(class_2561.method_43470("Der Schmied ist alt"));
        // Right after it is set, the action bar still shows the original, so the original is
        // displayed while the translation is pending.
        assertEquals("Die Wache ist hier", hud.overlayMessage().getString());
        Game.until("the action bar", () -> hud.overlayMessage().getString().equals("The Guard is here"));
        Game.until("the title", () -> hud.title().getString().equals("Today is the Market open"));
        Game.until("the subtitle", () -> hud.subtitle().getString().equals("The Blacksmith is old"));
    }

    @Test
    void bossBarScoreboardAndTabListAreTranslatedButPlayerNamesAreNot() {
        // One score entry is a player named Alex and the other is a plain "brot" line; only the
        // second may be translated.
        class_1259 bossBar = new class_1259(class_2561.method_43470("Der alte Ritter")) { };
        class_266 objective = new class_266("sidebar", class_2561.method_43470("Der Markt"));
        class_9011 player = new class_9011("Alex", 1, class_2561.method_43470("Alex"), null);
        class_9011 entry = new class_9011("brot", 2, class_2561.method_43470("Brot und Wein"), null);
        client.field_1705.method_1750().method_1925(class_2561.method_43470("Willkommen im Dorf"));
        client.field_1705.method_1750().method_1924(class_2561.method_43470("Danke Freund"));
        assertEquals("Der alte Ritter", bossBar.method_5414().getString());
        Game.until("the boss bar", () -> bossBar.method_5414().getString().equals("The old Knight"));
        Game.until("the objective", () -> objective.method_1114().getString().equals("The Market"));
        Game.until("the score entry", () -> entry.method_55387().getString().equals("Bread and Wine"));
        Game.until("the tab header", () -> client.field_1705.method_1750().header().getString().equals("Welcome in the Village"));
        Game.until("the tab footer", () -> client.field_1705.method_1750().footer().getString().equals("Thanks Friend"));
        // The name is not just restored afterwards: the translation server's received texts show
        // that "Alex" was never sent.
        assertEquals("Alex", player.method_55387().getString());
        assertFalse(Main.libreTranslate.receivedTexts().contains("Alex"));
    }

    @Test
    void itemNamesTooltipsAndHeldNameAreTranslatedAndInventoryIsPreloaded() throws Exception {
        // Writes a resource-pack language file into the game directory. The book's tooltip later
        // reads "Old Book", so the German pack name "Altes Buch" is what gets translated.
        Path pack = Files.createDirectories(Game.DIR.resolve("resourcepacks/ottonien/assets/minecraft/lang"));
        Files.writeString(pack.resolve("de_de.json"), "{\"item.minecraft.book\": \"Altes Buch\"}");
        // The formatted "Haltbarkeit" line is translated at once by a known-item rule. The two
        // description lines are translated together as one paragraph and rewrapped into two new
        // lines.
        class_1799 sword = new class_1799(item("diamond_sword"), 1).setCustomName(class_2561.method_43470("Altes Schwert"))
                .setLore(List.of(class_2561.method_43470("Ein altes Schwert von"), class_2561.method_43470("der Stadtwache."),
                        class_2561.method_43470("Haltbarkeit: 3/5").method_27692(class_124.field_1065)));
        // Put in slot 0 so the rendered frame's held-item name can be checked for "Old Sword".
        client.field_1724.method_31548().setStack(0, sword);
        assertEquals(List.of("Altes Schwert", "Ein altes Schwert von", "der Stadtwache.", "Durability: 3/5"), tooltip(sword));
        Game.until("the tooltip", () -> tooltip(sword).equals(List.of("Old Sword", "A old Sword from the", "City guard.", "Durability: 3/5")));
        assertTrue(client.render(0, 0).drawn().contains("Old Sword"));

        class_1799 book = new class_1799(item("book"), 1);
        Game.until("the resource-pack source", () -> tooltip(book).getFirst().equals("Old Book"));

        // The apple in slot 5 is never shown in a tooltip; its name still reaches the cache, which
        // shows that inventory contents are translated ahead of time.
        client.field_1724.method_31548().setStack(5, new class_1799(item("apple"), 1).setCustomName(class_2561.method_43470("Alter Wein")));
        Game.until("the preload", () -> "Old Wine".equals(ClientTranslationService.lookup(TranslationScope.ITEM_NAME, "Alter Wein")));
    }

    @Test
    void bookPagesAreTranslated() {
        // A book with a single page; the first render must still show the German text.
        class_3872 screen = new class_3872(new class_3872.class_3931(List.of(class_2561.method_43470("Der König ist alt"))));
        client.method_1507(screen);
        assertTrue(client.render(0, 0).drawn().contains("Der König ist alt"));
        Game.until("the book page", () -> client.render(0, 0).drawn().contains("The King is old"));
        client.method_1507(null);
    }

    private static class_1792 item(String path) {
        return class_7923.field_41178.get(class_2960.method_60655("minecraft", path));
    }

    private static List<String> tooltip(class_1799 stack) {
        // Builds the tooltip with the client world as context, the local player and the
        // field_41070 flags, as plain strings per line.
        return stack.method_7950(class_1792.class_9635.method_59528(client.field_1687), client.field_1724, class_1836.field_41070)
                .stream().map(class_2561::getString).toList();
    }
}
