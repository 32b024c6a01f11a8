// Stand-in for Minecraft's TickingBlockEntity: a block entity the level ticks, at its position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;

public interface TickingBlockEntity {
    /** tick */
    void tick();

    /** getPos */
    BlockPos m_142689_();
}
