package dev.garretia.mixin;

import dev.garretia.client.ClimbClouds;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Turns off the vanilla stars in the Overworld. */
@Mixin(ClientLevel.class)
public abstract class VanillaStarsMixin {
    /**
     * In the Overworld, with no shader pack in use, the star brightness is forced to zero; with a
     * shader pack, or in any other dimension, vanilla behaviour is kept.
     */
    @Inject(method = "getStarBrightness", at = @At("HEAD"), cancellable = true)
    private void garretia$theSkyOfSpaceInstead(float partialTick, CallbackInfoReturnable<Float> cir) {
        // Checked at the head, so the vanilla calculation is skipped whenever the value is forced;
        // otherwise the call falls through unchanged.
        if (((ClientLevel) (Object) this).m_46472_() == Level.f_46428_ && !ClimbClouds.shaderPackInUse()) {
            // Setting the return value on a cancellable callback ends the method here.
            cir.setReturnValue(0F);
        }
    }
}
