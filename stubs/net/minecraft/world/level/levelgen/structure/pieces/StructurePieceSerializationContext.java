// Stand-in for Minecraft's StructurePieceSerializationContext: only passed along when a piece is saved.
package net.minecraft.world.level.levelgen.structure.pieces;

/**
 * Empty in this stub; Minecraft's context carries the resource manager, the registries and the
 * template manager.
 */
public class StructurePieceSerializationContext {
}
