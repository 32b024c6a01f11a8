/*
 * Mixin accessor that reads the private points deque of the renderer's nested Trail class, which
 * is named by a string.
 */
package dev.garretia.mixin;

import java.util.Deque;

import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(targets = "com.dragonminez.client.render.effects.AuraTrailRenderer$Trail", remap = false)
public interface AuraTrailAccessor {
    @Accessor("points")
    Deque<Vec3> garretia$points();
}
