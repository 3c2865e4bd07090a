/*
 * Keeps its own copy of the pages handed to class_3872 through its constructor or method_17554. At
 * the start of each method_25394 call, it swaps the page at index field_17119 for the result of
 * DisplayTranslations.bookPage. Two lists are kept: originalPages holds the untranslated pages, so
 * every translation starts from the source text, while displayedPages collects the translated
 * pages and is wrapped into a new class_3931 stored in field_17418. Both lists are reset together
 * whenever a new class_3931 arrives.
 */
package de.ixbevia.translateutils.mixin;

import de.ixbevia.translateutils.DisplayTranslations;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_3872;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_3872.class)
public abstract class BookScreenTranslationMixin {
    @Shadow
    private class_3872.class_3931 field_17418;

    @Shadow
    private int field_17121;

    @Shadow
    private int field_17119;

    /**
     * Untranslated pages, empty until the constructor or method_17554 captures a class_3931.
     */
    @Unique
    private List<class_2561> ixbeviaTranslate$originalPages = List.of();

    @Unique
    private List<class_2561> ixbeviaTranslate$displayedPages = List.of();

    @Inject(method = "<init>(Lnet/minecraft/class_3872$class_3931;Z)V", at = @At("RETURN"))
    private void ixbeviaTranslate$captureConstructor(class_3872.class_3931 supplied, boolean pageTurnSound, CallbackInfo ci) {
        ixbeviaTranslate$resetPages(supplied);
    }

    @Inject(method = "method_17554", at = @At("HEAD"))
    private void ixbeviaTranslate$captureProvider(class_3872.class_3931 supplied, CallbackInfo ci) {
        ixbeviaTranslate$resetPages(supplied);
    }

    @Inject(method = "method_25394", at = @At("HEAD"))
    private void ixbeviaTranslate$translateVisiblePage(class_332 context, int mouseX, int mouseY, float delta, CallbackInfo ci) {
        // The bounds check skips indexes outside the captured list: -1 does nothing, and so does
        // index 3 when only two pages were captured.
        if (this.field_17119 >= 0 && this.field_17119 < this.ixbeviaTranslate$originalPages.size()) {
            class_2561 original = this.ixbeviaTranslate$originalPages.get(this.field_17119);
            class_2561 translated = DisplayTranslations.bookPage(original);
            // Returning when the text is unchanged stops field_17418 from being rebuilt, and
            // field_17121 from being reset, on every call.
            if (translated.equals(this.ixbeviaTranslate$displayedPages.get(this.field_17119))) {
                return;
            }

            // Copy the list, replace one entry, then freeze it again with List.copyOf. Only the
            // visible page changes; other pages keep whatever text they last had.
            List<class_2561> updated = new ArrayList<>(this.ixbeviaTranslate$displayedPages);
            updated.set(this.field_17119, translated);
            this.ixbeviaTranslate$displayedPages = List.copyOf(updated);
            this.field_17418 = new class_3872.class_3931(this.ixbeviaTranslate$displayedPages);
            this.field_17121 = -1;
        }
    }

    @Unique
    private void ixbeviaTranslate$resetPages(class_3872.class_3931 supplied) {
        // A null class_3931 yields empty lists, so the bounds check above never indexes into
        // missing data. Both fields share one immutable list until the first translated page
        // replaces displayedPages.
        List<class_2561> pages = supplied == null ? List.of() : List.copyOf(supplied.comp_2438());
        this.ixbeviaTranslate$originalPages = pages;
        this.ixbeviaTranslate$displayedPages = pages;
    }
}
