/*
 * Shows a privacy notice with a button that opens the full policy link. Below it there is either a
 * single done button, when consent was already given and nothing is to be activated, or a decline
 * and an accept button. Accepting records consent in the active TranslateUtilsConfig, switches on
 * outgoing or full translation according to the Activation chosen at construction, saves, and
 * returns to the parent screen. Declining or closing just returns. The body text is rebuilt and
 * wrapped on every frame from translation keys and clipped above the buttons.
 */
package de.ixbevia.translateutils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_407;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5481;

final class PrivacyConsentScreen extends class_437 {
    private static final URI PRIVACY_URL = URI.create("https://privacy.example/datenschutz-translate");

    private final class_437 parent;
    private final Activation activation;

    /**
     * NONE only records consent, OUTGOING also sets enabled, and FULL sets fullTranslationEnabled
     * and starts the bundle sync.
     */
    enum Activation { NONE, OUTGOING, FULL }

    PrivacyConsentScreen(class_437 parent, boolean activateOnAccept) {
        // true maps to OUTGOING and false to NONE; FULL is reachable only through the other
        // constructor.
        this(parent, activateOnAccept ? Activation.OUTGOING : Activation.NONE);
    }

    PrivacyConsentScreen(class_437 parent, Activation activation) {
        super(class_2561.method_43471("ixbevia_translateutils.privacy.title"));
        this.parent = parent;
        this.activation = activation;
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        int buttonY = this.field_22790 - 30;
        boolean alreadyAccepted = TranslateUtilsConfig.active().privacyAccepted();

        this.method_37063(class_4185.method_46430(class_2561.method_43471("ixbevia_translateutils.privacy.full"),
                        button -> class_407.method_61033(this, PRIVACY_URL))
                .method_46434(centerX - 110, this.field_22790 - 56, 220, 20)
                .method_46431());

        // With consent already stored and nothing to activate, a decline/accept choice would have
        // no effect, so only a done button is offered.
        if (alreadyAccepted && this.activation == Activation.NONE) {
            this.method_37063(class_4185.method_46430(class_2561.method_43471("gui.done"), button -> this.method_25419())
                    .method_46434(centerX - 75, buttonY, 150, 20)
                    .method_46431());
            return;
        }

        // The two 150-wide buttons span centerX-154..centerX-4 and centerX+4..centerX+154, leaving
        // an 8-pixel gap centred on centerX.
        this.method_37063(class_4185.method_46430(class_2561.method_43471("ixbevia_translateutils.privacy.decline"),
                        button -> this.method_25419())
                .method_46434(centerX - 154, buttonY, 150, 20)
                .method_46431());
        this.method_37063(class_4185.method_46430(class_2561.method_43471("ixbevia_translateutils.privacy.accept"),
                        button -> this.accept())
                .method_46434(centerX + 4, buttonY, 150, 20)
                .method_46431());
    }

    private void accept() {
        TranslateUtilsConfig cfg = TranslateUtilsConfig.active();
        cfg.acceptPrivacy();
        // The flags are set before save() so they are written together with the consent; the
        // bundle sync starts only after saving.
        if (this.activation == Activation.OUTGOING) cfg.enabled = true;
        if (this.activation == Activation.FULL) cfg.fullTranslationEnabled = true;
        cfg.save();
        if (this.activation == Activation.FULL) TranslationBundleSync.activate();
        // The parent is shown only when field_22787 is set; otherwise the screen stays open.
        if (this.field_22787 != null) this.field_22787.method_1507(this.parent);
    }

    @Override
    public void method_25419() {
        if (this.field_22787 != null) this.field_22787.method_1507(this.parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);

        // The text width is capped at 520 with a 20-pixel margin on each side; for example, a
        // value of 400 in field_22789 gives a width of 360 and a left edge of 20.
        int textWidth = Math.min(520, this.field_22789 - 40);
        int left = (this.field_22789 - textWidth) / 2;
        int y = 20;
        context.method_27534(this.field_22793, this.method_25440(), this.field_22789 / 2, y, 0xFFFFFFFF);
        y += 24;

        List<class_5481> lines = wrappedContent(textWidth);
        for (class_5481 line : lines) {
            // Lines stop below field_22790 - 84, so text never overlaps the policy button at
            // field_22790 - 56; each line advances 11 pixels.
            if (y > this.field_22790 - 84) break;
            context.method_35720(this.field_22793, line, left, y, 0xFFDDDDDD);
            y += 11;
        }
    }

    private List<class_5481> wrappedContent(int width) {
        List<class_5481> result = new ArrayList<>();
        addParagraph(result, "ixbevia_translateutils.privacy.short", width);
        // Checked on every frame, so after accepting, the paragraph switches without reopening the
        // screen.
        if (TranslateUtilsConfig.active().privacyAccepted()) {
            addParagraph(result, "ixbevia_translateutils.privacy.accepted", width);
        } else {
            addParagraph(result, "ixbevia_translateutils.privacy.required", width);
        }
        return result;
    }

    private void addParagraph(List<class_5481> out, String translationKey, int width) {
        // An empty line separates paragraphs but is never added before the first one.
        if (!out.isEmpty()) out.add(class_2561.method_43473().method_30937());
        out.addAll(this.field_22793.method_1728(class_2561.method_43471(translationKey), width));
    }
}
