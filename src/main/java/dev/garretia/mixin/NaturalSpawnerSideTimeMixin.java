/*
 * Wraps the whole spawn pass for one chunk so that it runs with SideTime focused on the shift
 * found at that chunk's position.
 */
package dev.garretia.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.garretia.solar.SideTime;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Mob spawning in a chunk runs in the time of the side that chunk lies on, so its monsters
 * follow its own night.
 */
@Mixin(NaturalSpawner.class)
public abstract class NaturalSpawnerSideTimeMixin {
    @WrapMethod(method = "spawnForChunk")
    private static void garretia$spawnFocus(ServerLevel level, LevelChunk chunk,
                                           NaturalSpawner.SpawnState state,
                                           boolean friendlies, boolean monsters, boolean forcedDespawn,
                                           Operation<Void> original) {
        // focus hands back the shift held before the call, and finally restores it even if
        // spawning throws, so a focus opened inside another one unwinds to the outer focus instead
        // of clearing it.
        SideTime.Shift before = SideTime.focus(SideTime
            .shiftAt(level, chunk.m_7697_().m_151390_(), chunk.m_7697_().m_151393_()));
        try {
            // All arguments pass through unchanged; only the focus around the call differs.
            original.call(level, chunk, state, friendlies, monsters, forcedDespawn);
        } finally {
            SideTime.restore(before);
        }
    }
}
