/*
 * Replaces the class_2561 returned by method_55387 on class_9011 with the output of
 * DisplayTranslations.scoreboard, passing the string from comp_2127 along with it.
 */
package de.ixbevia.translateutils.mixin;

import de.ixbevia.translateutils.DisplayTranslations;

import net.minecraft.class_2561;
import net.minecraft.class_9011;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_9011.class)
public abstract class ScoreboardEntryTranslationMixin {
    /**
     * Shadowed accessor on class_9011, called on the real instance at runtime.
     */
    @Shadow
    public abstract String comp_2127();

    @Inject(method = "method_55387", at = @At("RETURN"), cancellable = true)
    private void ixbeviaTranslate$entry(CallbackInfoReturnable<class_2561> cir) {
        // This hook supplies the comp_2127 string as the second argument, whereas the objective
        // hook passes null there.
        cir.setReturnValue(DisplayTranslations.scoreboard(cir.getReturnValue(), this.comp_2127()));
    }
}
