/*
 * Forces DragonMineZ's full-moon check to false in any level that MoonRules counts as the moon;
 * every other level gets the original answer.
 */
package dev.garretia.mixin;

import dev.garretia.moon.MoonRules;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * DragonMineZ's full-moon helper never reports a full moon while on the moon.
 */
@Mixin(targets = "com.dragonminez.common.util.TransformationsHelper", remap = false)
public abstract class DmzFullMoonMixin {

    /**
     * The handler is static because the target method is static, and setting a value at the head
     * skips the original body.
     */
    @Inject(method = "isFullMoon", at = @At("HEAD"), cancellable = true)
    private static void garretia$noFullMoonOnTheMoon(Level level, CallbackInfoReturnable<Boolean> cir) {
        if (MoonRules.onTheMoon(level)) {
            cir.setReturnValue(false);
        }
    }
}
