/*
 * Translates the header and footer text of class_355 on entry to method_1925 and method_1924. Each
 * hook replaces its first class_2561 argument with the output of
 * DisplayTranslations.tabHeaderFooter.
 */
package de.ixbevia.translateutils.mixin;

import de.ixbevia.translateutils.DisplayTranslations;

import net.minecraft.class_2561;
import net.minecraft.class_355;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_355.class)
public abstract class PlayerListHudTranslationMixin {
    @ModifyVariable(method = "method_1925", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2561 ixbeviaTranslate$header(class_2561 original) {
        // true marks the header and the footer hook passes false, so one method serves both.
        return DisplayTranslations.tabHeaderFooter(original, true);
    }

    @ModifyVariable(method = "method_1924", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2561 ixbeviaTranslate$footer(class_2561 original) {
        return DisplayTranslations.tabHeaderFooter(original, false);
    }
}
