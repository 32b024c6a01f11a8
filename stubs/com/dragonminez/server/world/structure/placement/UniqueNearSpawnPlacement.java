// Stand-in for DragonMineZ's UniqueNearSpawnPlacement: a structure placed once, in one chunk near spawn.
package com.dragonminez.server.world.structure.placement;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

public class UniqueNearSpawnPlacement extends StructurePlacement {
    private final ChunkPos chunk;

    /** The placement whose structure goes in {@code chunk}. */
    public UniqueNearSpawnPlacement(ChunkPos chunk) {
        this.chunk = chunk;
    }

    /** The one chunk holding the structure in the world with this seed. */
    public ChunkPos getStructureChunk(long seed) {
        return chunk;
    }
}
