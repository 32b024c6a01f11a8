// Stand-in for Minecraft's BiomeManager: only passed along to garretia's generator.
package net.minecraft.world.level.biome;

public class BiomeManager {
}
