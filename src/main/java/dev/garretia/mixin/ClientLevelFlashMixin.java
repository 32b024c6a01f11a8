package dev.garretia.mixin;

import dev.garretia.client.ClientWeather;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Once the weather factor is zero the sky flash stops with it, whatever the vanilla clock is
 * still counting down.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelFlashMixin {
    @Inject(method = "getSkyFlashTime", at = @At("RETURN"), cancellable = true)
    private void garretia$noFlashAboveTheWeather(CallbackInfoReturnable<Integer> cir) {
        // A zero flash time is already off. Only a pending flash is cleared, and only when the
        // weather factor is exactly zero.
        if (cir.getReturnValueI() > 0 && ClientWeather.factor() == 0.0f) {
            cir.setReturnValue(0);
        }
    }
}
