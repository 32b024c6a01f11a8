// Stand-in for Minecraft's BlockAndTintGetter: blocks, fluids and light read by position.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockAndTintGetter extends LevelHeightAccessor {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** getFluidState */
    FluidState m_6425_(BlockPos pos);

    /** getBrightness */
    int m_45517_(LightLayer layer, BlockPos pos);
}
