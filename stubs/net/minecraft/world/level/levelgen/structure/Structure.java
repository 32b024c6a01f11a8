// Stand-in for Minecraft's Structure: a kind of structure, used by garretia only as a key for a chunk's start.
package net.minecraft.world.level.levelgen.structure;

public abstract class Structure {
}
