// Stand-in for Minecraft's WorldGenRegion: the area a chunk is generated in (only passed along by garretia).
package net.minecraft.server.level;

/**
 * Empty here; Minecraft's holds the chunks being generated.
 */
public class WorldGenRegion {
}
