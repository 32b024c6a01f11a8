// Stand-in for Minecraft's StructureSet: here only the set's placement.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.world.level.levelgen.structure.placement.StructurePlacement;

/** placement */
public record StructureSet(StructurePlacement f_210004_) {
}
