/*
 * At the head of getCloudHeight, returns ClimbClouds' own height for any effects that ClimbClouds
 * counts as an overworld sky.
 */
package dev.garretia.mixin;

import dev.garretia.client.ClimbClouds;

import net.minecraft.client.renderer.DimensionSpecialEffects;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(DimensionSpecialEffects.class)
public abstract class CloudHeightMixin {

    @Inject(method = "getCloudHeight", at = @At("HEAD"), cancellable = true)
    private void garretia$raiseTheClouds(CallbackInfoReturnable<Float> cir) {
        // The double cast lets the mixin pass itself as DimensionSpecialEffects; any other sky
        // falls through to the vanilla height.
        if (ClimbClouds.isOverworldSky((DimensionSpecialEffects) (Object) this)) {
            cir.setReturnValue(ClimbClouds.cloudHeight(true, ClimbClouds.shaderPackInUse(), 0.0f));
        }
    }
}
