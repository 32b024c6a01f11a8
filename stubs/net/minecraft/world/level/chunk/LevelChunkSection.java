// Stand-in for Minecraft's LevelChunkSection: a 16x16x16 cube of block states, air until set.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[4096];

    public LevelChunkSection() {
        Arrays.fill(states, Blocks.f_50016_.m_49966_());
    }

    private static int index(int x, int y, int z) {
        return (y & 15) << 8 | (z & 15) << 4 | (x & 15);
    }

    /** acquire: taken before writes; the stand-in has nothing to lock. */
    public void m_62981_() {
    }

    /** release */
    public void m_63006_() {
    }

    /** getBlockState, at coordinates inside the section */
    public BlockState m_62982_(int x, int y, int z) {
        return states[index(x, y, z)];
    }

    /** setBlockState, at coordinates inside the section; returns the state it replaced. */
    public BlockState m_62991_(int x, int y, int z, BlockState state, boolean useLocks) {
        // Ignores useLocks and keeps no block counts; Minecraft locks when asked and tallies
        // non-air and ticking blocks.
        int i = index(x, y, z);
        BlockState old = states[i];
        states[i] = state;
        return old;
    }
}
