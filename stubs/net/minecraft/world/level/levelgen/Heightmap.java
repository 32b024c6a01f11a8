// Stand-in for Minecraft's Heightmap: per column of a chunk, one above the highest block its type counts.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;

public class Heightmap {
    private final Types type;
    private final int[] firstAvailable = new int[256];

    public Heightmap(ChunkAccess chunk, Types type) {
        this.type = type;
        // An empty column's first free y is the bottom of the chunk.
        Arrays.fill(firstAvailable, chunk.m_141937_());
    }

    /** update: raises the column to y + 1 where the state counts and stands above it; returns whether it rose. */
    public boolean m_64249_(int x, int y, int z, BlockState state) {
        int i = (x & 15) + (z & 15) * 16;
        // Never lowers a column, whereas Minecraft scans down for the next counted block when the
        // top one stops counting.
        if (type.m_64299_().test(state) && y + 1 > firstAvailable[i]) {
            firstAvailable[i] = y + 1;
            return true;
        }
        return false;
    }

    /** The first y above the column's highest counted block. */
    public int getFirstAvailable(int x, int z) {
        return firstAvailable[(x & 15) + (z & 15) * 16];
    }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.m_60795_()),
        WORLD_SURFACE(state -> !state.m_60795_()),
        OCEAN_FLOOR_WG(BlockState::m_280555_);

        private final Predicate<BlockState> counts;

        Types(Predicate<BlockState> counts) {
            this.counts = counts;
        }

        /** isOpaque: which states this type counts. */
        public Predicate<BlockState> m_64299_() {
            return counts;
        }
    }
}
