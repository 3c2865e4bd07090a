/*
 * Rewrites text on class_329 before it is used. The first class_2561 parameter of method_1758,
 * method_34004 and method_34002 is replaced on method entry. The text passed to method_60649
 * inside method_1749 is replaced at that call. Each hook hands the text to its own
 * DisplayTranslations method.
 */
package de.ixbevia.translateutils.mixin;

import de.ixbevia.translateutils.DisplayTranslations;

import net.minecraft.class_2561;
import net.minecraft.class_329;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(class_329.class)
public abstract class InGameHudTranslationMixin {
    /**
     * ordinal 0 picks the first class_2561 parameter; the tinted flag is passed along to
     * actionBar.
     */
    @ModifyVariable(method = "method_1758", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2561 ixbeviaTranslate$overlay(class_2561 original, class_2561 overlayMessage, boolean tinted) {
        return DisplayTranslations.actionBar(original, tinted);
    }

    @ModifyVariable(method = "method_34004", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2561 ixbeviaTranslate$title(class_2561 original) {
        // The boolean tells the two hooks apart: false here for method_34004, true for
        // method_34002.
        return DisplayTranslations.title(original, false);
    }

    @ModifyVariable(method = "method_34002", at = @At("HEAD"), argsOnly = true, ordinal = 0)
    private class_2561 ixbeviaTranslate$subtitle(class_2561 original) {
        return DisplayTranslations.title(original, true);
    }

    /**
     * index 1 is the class_2561 argument of method_60649, so only the text handed to that call
     * changes.
     */
    @ModifyArg(
            method = "method_1749",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/class_332;method_60649(Lnet/minecraft/class_327;Lnet/minecraft/class_2561;IIII)V"),
            index = 1
    )
    private class_2561 ixbeviaTranslate$heldItemName(class_2561 original) {
        return DisplayTranslations.heldItemName(original);
    }
}
