// Stand-in for Minecraft's ColorResolver: a biome tint at a column.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

@FunctionalInterface
public interface ColorResolver {
    /** getColor */
    int m_130045_(Biome biome, double x, double z);
}
