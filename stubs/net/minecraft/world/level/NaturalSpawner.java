// Stand-in for Minecraft's NaturalSpawner: the type garretia's spawning mixin names.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.chunk.LevelChunk;

public final class NaturalSpawner {
    private NaturalSpawner() {
    }

    /** Spawns a chunk's mobs: the stand-in spawns none. */
    public static void spawnForChunk(ServerLevel level, LevelChunk chunk, SpawnState state, boolean friendlies,
                                     boolean monsters, boolean forcedDespawn) {
    }

    /** The per-tick spawning tallies handed to each chunk. */
    public static class SpawnState {
    }
}
