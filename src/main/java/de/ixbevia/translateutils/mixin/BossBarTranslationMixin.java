/*
 * Passes every value returned by method_5414 on class_1259 through DisplayTranslations.bossBar, so
 * callers get the translated text instead.
 */
package de.ixbevia.translateutils.mixin;

import de.ixbevia.translateutils.DisplayTranslations;

import net.minecraft.class_1259;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1259.class)
public abstract class BossBarTranslationMixin {
    @Inject(method = "method_5414", at = @At("RETURN"), cancellable = true)
    private void ixbeviaTranslate$name(CallbackInfoReturnable<class_2561> cir) {
        // Only the returned value is replaced; nothing on the instance is written.
        cir.setReturnValue(DisplayTranslations.bossBar(cir.getReturnValue()));
    }
}
