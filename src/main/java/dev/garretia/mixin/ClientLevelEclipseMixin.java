package dev.garretia.mixin;

import dev.garretia.client.SolarSky;

import net.minecraft.client.multiplayer.ClientLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * The darkening of the sky: an eclipse dims the sky-darken value. When the eclipse leaves it
 * unchanged, the value passes through untouched.
 */
@Mixin(ClientLevel.class)
public abstract class ClientLevelEclipseMixin {
    @Inject(method = "getSkyDarken", at = @At("RETURN"), cancellable = true)
    private void garretia$eclipse(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Runs at RETURN, so the eclipse dims the darkness vanilla has already computed.
        float darken = cir.getReturnValueF();
        float dimmed = SolarSky.eclipseSkyDarken(darken);
        // Setting the value only when it differs leaves the vanilla result as it was outside an
        // eclipse.
        if (dimmed != darken) {
            cir.setReturnValue(dimmed);
        }
    }
}
