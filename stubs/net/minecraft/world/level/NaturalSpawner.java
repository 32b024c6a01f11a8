// Stand-in for Minecraft's NaturalSpawner: the type garretia's spawning mixin names.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.LevelEvent;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** Spawns a chunk's mobs: the stand-in has none, so it only asks Forge what may spawn at a random spot of the chunk. */
    public static void spawnForChunk(ServerLevel level, LevelChunk chunk, SpawnState state, boolean friendlies,
                                     boolean monsters, boolean forcedDespawn) {
        // The state and the three flags are ignored here, whereas Minecraft uses them to choose
        // which mob categories to spawn.
        ChunkPos at = chunk.m_7697_();
        BlockPos pos = new BlockPos(at.m_45604_() + level.f_46441_.m_188503_(16),
                chunk.m_141937_() + level.f_46441_.m_188503_(chunk.m_141928_()), at.m_45605_() + level.f_46441_.m_188503_(16));
        MinecraftForge.EVENT_BUS.post(new LevelEvent.PotentialSpawns(level, pos));
    }

    /** The per-tick spawning tallies handed to each chunk. */
    public static class SpawnState {
    }
}
