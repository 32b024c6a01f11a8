/*
 * Zeroes the rain and thunder levels, at the head of each method, for any level that MoonRules
 * counts as the moon.
 */
package dev.garretia.mixin;

import dev.garretia.moon.MoonRules;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The moon's sky has the weather taken out: no rain and no thunder there.
 */
@Mixin(Level.class)
public abstract class LevelMoonWeatherMixin {

    @Inject(method = "getRainLevel", at = @At("HEAD"), cancellable = true)
    private void garretia$noRainOnTheMoon(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Setting the return value at the head skips the vanilla body, while other levels run it
        // unchanged.
        if (MoonRules.onTheMoon((Level) (Object) this)) {
            cir.setReturnValue(0.0f);
        }
    }

    @Inject(method = "getThunderLevel", at = @At("HEAD"), cancellable = true)
    private void garretia$noThunderOnTheMoon(float partialTick, CallbackInfoReturnable<Float> cir) {
        // This is the same check as for rain, so rain and thunder stay zero together on the moon.
        if (MoonRules.onTheMoon((Level) (Object) this)) {
            cir.setReturnValue(0.0f);
        }
    }
}
