/*
 * Helpers shared by the game tests. start boots the game in a fresh temporary directory,
 * translating gives consent, enables full translation and joins ottonien.example, and until pumps
 * ticks while it polls a condition. hover and chat read what the chat HUD holds. start must run
 * first, because every other helper uses the static client it sets.
 */
package de.ixbevia.translateutils;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.client.main.Main;

import static org.junit.jupiter.api.Assertions.fail;

/** The stand-in game with the mod loaded, once per test JVM (surefire forks one JVM per test class). */
final class Game {
    /**
     * One temporary directory per JVM, created when the class loads; the config file and resource
     * packs live below it.
     */
    static final Path DIR = directory();
    static class_310 client;

    private Game() {
    }

    static class_310 start() {
        try {
            // The assignment inside return keeps the client for the other helpers.
            return client = Main.start(DIR);
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }

    /** Consent given, server-display translation on, on Ottonien with a few players online. */
    static TranslateUtilsConfig translating() {
        TranslateUtilsConfig config = TranslateUtilsConfig.active();
        config.fullTranslationEnabled = true;
        // Consent is given only when missing, so an earlier timestamp is kept; nothing is saved
        // here.
        if (!config.privacyAccepted()) config.acceptPrivacy();
        // Joins only when not already on that server, so repeated calls do not reconnect.
        if (!"ottonien.example".equals(client.serverAddress())) join("ottonien.example");
        return config;
    }

    static void join(String server) {
        // The three names are the other players online; tests rely on them for name completion and
        // recipients.
        client.connect(server, Main.PLAYER, List.of("Alex", "Bob", "Johanna"));
    }

    /** Lets the game run (ticks and async answers) until the condition holds, at most 15 seconds. */
    static void until(String what, BooleanSupplier condition) {
        // Ticks before each check so the condition sees the latest tick's results, and sleeps 20
        // ms so asynchronous answers can land. An interrupt is re-flagged and the loop keeps going
        // until the 15-second deadline.
        for (long end = System.currentTimeMillis() + 15_000; System.currentTimeMillis() < end; ) {
            client.tick();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(20);
            } catch (InterruptedException interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out waiting for " + what);
    }

    static String hover(class_2561 text) {
        StringBuilder hovers = new StringBuilder();
        // Visits every styled segment and collects each show-text hover once, each followed by a
        // newline. Because the check uses indexOf, a hover whose text already occurs inside a
        // collected one is skipped too. Returning empty keeps the visit going to the end.
        text.method_27658((style, segment) -> {
            if (style.method_10969() instanceof class_2568.class_10613 shown && hovers.indexOf(shown.comp_3510().getString()) < 0)
                hovers.append(shown.comp_3510().getString()).append('\n');
            return Optional.empty();
        }, class_2583.field_24360);
        return hovers.toString();
    }

    static List<class_2561> chat() {
        return client.field_1705.method_1743().messages();
    }

    private static Path directory() {
        try {
            return Files.createTempDirectory("translateutils-game");
        } catch (IOException error) {
            throw new IllegalStateException(error);
        }
    }
}
