// Stand-in for DragonMineZ's HeightSampler: the ground height at a block column.
package com.dragonminez.server.world.structure.fitted;

@FunctionalInterface
public interface HeightSampler {
    int height(int x, int z);
}
