// Stand-in for Minecraft's StructureManager: only passed along by garretia's generator and pieces.
package net.minecraft.world.level;

public class StructureManager {
}
