/*
 * Post-processes the line list returned by method_7950 on class_1799. The first line goes through
 * DisplayTranslations.itemName together with the stack, and all later lines are translated as one
 * block by TooltipLoreTranslations.translate.
 */
package de.ixbevia.translateutils.mixin;

import de.ixbevia.translateutils.DisplayTranslations;
import de.ixbevia.translateutils.TooltipLoreTranslations;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2561;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(class_1799.class)
public abstract class ItemStackTranslationMixin {
    @Inject(method = "method_7950", at = @At("RETURN"), cancellable = true)
    private void ixbeviaTranslate$tooltip(CallbackInfoReturnable<List<class_2561>> cir) {
        // The cast through Object is needed because the mixin class is not a class_1799 at compile
        // time.
        class_1799 stack = (class_1799)(Object)this;
        List<class_2561> original = cir.getReturnValue();
        // A null or empty result is returned unchanged, since it has no first line to translate.
        if (original == null || original.isEmpty()) {
            return;
        }

        List<class_2561> translated = new ArrayList<>(original);
        translated.set(0, DisplayTranslations.itemName(stack, original.get(0)));
        // Cutting the list down to its first entry and then appending the translated tail lets the
        // lore translation return a different number of lines than it was given; for example,
        // three lines may come back as two.
        translated.subList(1, translated.size()).clear();
        translated.addAll(TooltipLoreTranslations.translate(original.subList(1, original.size())));
        cir.setReturnValue(translated);
    }
}
