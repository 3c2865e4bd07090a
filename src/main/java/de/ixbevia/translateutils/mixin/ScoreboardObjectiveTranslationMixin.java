/*
 * Routes every value returned by method_1114 on class_266 through DisplayTranslations.scoreboard
 * before callers receive it.
 */
package de.ixbevia.translateutils.mixin;

import de.ixbevia.translateutils.DisplayTranslations;

import net.minecraft.class_2561;
import net.minecraft.class_266;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_266.class)
public abstract class ScoreboardObjectiveTranslationMixin {
    @Inject(method = "method_1114", at = @At("RETURN"), cancellable = true)
    private void ixbeviaTranslate$objective(CallbackInfoReturnable<class_2561> cir) {
        // null is the second argument here; the entry hook passes its comp_2127 string in that
        // position.
        cir.setReturnValue(DisplayTranslations.scoreboard(cir.getReturnValue(), null));
    }
}
