// Stand-in for Minecraft's StructurePlacement: where a structure set may start; subclassed by placements.
package net.minecraft.world.level.levelgen.structure.placement;

public abstract class StructurePlacement {
}
