/*
 * Drives the translation features end to end against one started game and the fake services
 * reached through Main: bundle sync with its hash check, exact and template lookups on the HUD,
 * name masking, retried rate limits, the cache file, candidate uploads, the admin scan and the
 * debug switches. The @BeforeAll start keeps the client and its field_1705 in static fields and
 * registers one RP name and one protected name, and each test first calls Game.translating(). All
 * tests share that game and the fake server state, so the tests set back the wrong-hash flag, the
 * admin token and the debug mode they change.
 */
package de.ixbevia.translateutils;

import de.ixbevia.rpnames.RpNamesServices;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_1799;
import net.minecraft.class_1792;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_329;
import net.minecraft.class_476;
import net.minecraft.class_7923;
import net.minecraft.client.main.Main;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/** The approved bundle, the translation core, candidate upload and admin scan, and the debug switches. */
class ServiceJobsTest {
    private static class_310 client;
    private static class_329 hud;

    /**
     * Runs once for the class, so the names registered here are still in place when the masking
     * test runs.
     */
    @BeforeAll
    static void start() {
        client = Game.start();
        hud = client.field_1705;
        RpNamesServices.putRpName("Alex", "Graf Eberhard");
        RpNamesServices.addProtectedName("Guard");
        Game.translating();
    }

    @Test
    void bundleSyncsWithEtagRefusesABadHashAndAnswersExactAndTemplateLookups() throws Exception {
        Game.translating();
        // The first sync downloads the bundle; the second, with nothing changed on the server, is
        // expected to come back NOT_MODIFIED, which the test name ties to the ETag.
        assertEquals(TranslationBundleClient.Result.UPDATED, sync());
        assertEquals(TranslationBundleClient.Result.NOT_MODIFIED, sync());
        // With a wrong hash served, the sync future fails; get wraps that failure in an
        // ExecutionException whose cause message names Bundle-Hash.
        Main.web.serveWrongHash(true);
        ExecutionException refused = assertThrows(ExecutionException.class, ServiceJobsTest::sync);
        assertTrue(refused.getCause().getMessage().contains("Bundle-Hash"), refused.getCause().getMessage());
        Main.web.serveWrongHash(false);
        // Approving a new entry changes the served bundle, so the next sync is UPDATED and the
        // registry version is expected to be 2.
        Main.web.approve("TITLE", "Der Markt ist zu", "The market is shut", null);
        assertEquals(TranslationBundleClient.Result.UPDATED, sync());
        assertEquals(2, TranslationRegistry.version());
        // The exact TITLE entry approved above replaces the text given to method_34004.
        hud.method_34004(class_2561.method_43470("Der Markt ist zu"));
        assertEquals("The market is shut", hud.title().getString());
        // No approval for this line is made in this test, so its expected English is a template
        // lookup, as the test name says, with the 25 carried over into the result.
        hud.method_1758(class_2561.method_43470("25 Goldmünzen"), false);
        assertEquals("25 gold coins", hud.overlayMessage().getString());
    }

    @Test
    void namesAreMaskedRateLimitsRetriedTranslationsPersistedAndNameChangesRefused() throws Exception {
        TranslateUtilsConfig config = Game.translating();
        // Each match of a registered name becomes ZNAME<n>Z in order of appearance, the lower-case
        // repeat included, so matching ignores case.
        ProtectedTextMasker.Masked masked = ProtectedTextMasker.mask("Alex grüßt alex und Graf Eberhard", config);
        assertEquals("ZNAME0Z grüßt ZNAME1Z und ZNAME2Z", masked.text());
        // restore accepts tokens in lower case or with spaces inside and puts back the spelling
        // each occurrence had in the source.
        assertEquals("Alex greets alex and Graf Eberhard", ProtectedTextMasker.restore("zname0z greets Z NAME 1 Z and ZNAME2Z", masked));
        // Text made only of names and punctuation leaves nothing to send.
        assertTrue(ProtectedTextMasker.mask("Alex, Graf Eberhard!", config).nothingToTranslate());

        // One 429 answer is queued; the overlay must still reach the translation, so the service
        // has to retry rather than give up.
        Main.libreTranslate.failNextWith429(1);
        hud.method_1758(class_2561.method_43470("Graf Eberhard und Alex kaufen Brot"), false);
        Game.until("the masked translation", () -> hud.overlayMessage().getString().equals("Graf Eberhard and Alex buy Bread"));
        // What reached the translator is the masked text; the names in the overlay came back
        // through restore.
        assertTrue(Main.libreTranslate.receivedTexts().contains("ZNAME0Z und ZNAME1Z kaufen Brot"));
        // flush writes the cache file now, so the read below sees the new entry.
        ClientTranslationService.flush();
        assertTrue(Files.readString(Game.DIR.resolve("config/ixbevia-translateutils/translations.json"))
                .contains("Graf Eberhard and Alex buy Bread"));

        hud.method_1758(class_2561.method_43470("Die Wache ist hier"), false);
        // Waits until lookup gives back the source itself, which is how a refused translation
        // shows here, then checks the overlay kept the German.
        Game.until("the refused translation", () -> "Die Wache ist hier".equals(ClientTranslationService.lookup(TranslationScope.ACTION_BAR, "Die Wache ist hier")));
        assertEquals("Die Wache ist hier", hud.overlayMessage().getString());
    }

    @Test
    void candidatesAreUploadedAndAdminScanNeedsAdminAccess() throws Exception {
        Game.translating();
        // An untranslated title is expected to be uploaded as a candidate whose source field is
        // TRANSLATE_UTILS.
        hud.method_34004(class_2561.method_43470("Der Ritter kommt bald"));
        Game.until("the uploaded candidate", () -> Main.web.candidateTexts().contains("Der Ritter kommt bald"));
        assertEquals("TRANSLATE_UTILS", Main.web.candidateDocuments().getFirst().get("source").getAsString());

        // enable completes false while the server's admin token differs from the device token, and
        // true once setAdminToken(DEVICE_TOKEN) makes them equal.
        assertFalse(TranslationAdminCapture.enable().get(10, TimeUnit.SECONDS));
        Main.web.setAdminToken(Main.DEVICE_TOKEN);
        assertTrue(TranslationAdminCapture.enable().get(10, TimeUnit.SECONDS));
        // With the scan on, an item name passed through DisplayTranslations is uploaded with
        // source TRANSLATE_UTILS_ADMIN_SCAN.
        DisplayTranslations.itemName(class_2561.method_43470("Neuer Schild"));
        Game.until("the admin-scan candidate", () -> Main.web.candidateDocuments().stream().anyMatch(document ->
                document.get("source").getAsString().equals("TRANSLATE_UTILS_ADMIN_SCAN") && document.toString().contains("Neuer Schild")));
        // Turns the scan off and puts the default admin token back for the other tests.
        TranslationAdminCapture.disable();
        Main.web.setAdminToken(Main.ADMIN_TOKEN);
    }

    @Test
    void debugModeTranslatesOffOttonienAndContainersAreLogged() {
        Game.translating();
        // After joining another server, isInFlight is false right after the line is shown, so
        // nothing was queued for translation there.
        Game.join("other.example");
        hud.method_1758(class_2561.method_43470("Der Tag ist schön"), false);
        assertFalse(ClientTranslationService.isInFlight(TranslationScope.ACTION_BAR, "Der Tag ist schön"));
        // Debug mode lets the same line be translated off that server; the second toggle turns it
        // back off.
        TranslateDebugMode.toggle();
        hud.method_1758(class_2561.method_43470("Der Tag ist schön"), false);
        Game.until("the debug translation", () -> hud.overlayMessage().getString().equals("The Day is beautiful"));
        TranslateDebugMode.toggle();

        // System.err is swapped for a buffer to catch the [inventory-debug] lines; the finally
        // block restores it and closes the screen even if a step throws.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            class_1792 apple = class_7923.field_41178.get(class_2960.method_60655("minecraft", "apple"));
            class_476 chest = new class_476(class_2561.method_43470("Truhe"), List.of(new class_1799(apple, 1)));
            client.method_1507(chest);
            // Replacing the stack in the first entry of field_7761 and then ticking ten times is
            // what the SLOTS_CHANGED line is expected from.
            chest.method_17577().field_7761.getFirst().setStack(new class_1799(apple, 3));
            for (int tick = 0; tick < 10; tick++) client.tick();
        } finally {
            System.setErr(err);
            client.method_1507(null);
        }
        // One stack was given to class_476, so the OPEN line reports the title, slots=1 and
        // nonEmpty=1.
        assertTrue(log.toString().contains("[inventory-debug] OPEN screen=\"Truhe\" slots=1 nonEmpty=1"), log.toString());
        assertTrue(log.toString().contains("[inventory-debug] SLOTS_CHANGED"), log.toString());
    }

    // A sync that finds the previous one still finishing answers NOT_MODIFIED without a request; ask again then.
    private static TranslationBundleClient.Result sync() throws Exception {
        // Counting requests first makes the loop end only after a call that reached the server;
        // for as long as each sync returns without a request, it keeps asking.
        int requests = Main.web.bundleRequestCount();
        TranslationBundleClient.Result result;
        do {
            result = TranslationBundleSync.syncNow().get(10, TimeUnit.SECONDS);
        } while (Main.web.bundleRequestCount() == requests);
        return result;
    }
}
