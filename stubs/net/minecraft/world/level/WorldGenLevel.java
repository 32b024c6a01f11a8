// Stand-in for Minecraft's WorldGenLevel: the level a structure piece reads and writes blocks in.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface WorldGenLevel extends BlockAndTintGetter {
    /** setBlock: returns whether the block was placed. */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
}
