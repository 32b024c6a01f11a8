// Stand-in for Minecraft's StructureStart: a structure begun in a chunk and its pieces.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;

import net.minecraft.world.level.ChunkPos;

public class StructureStart {
    private final Structure structure;
    private final ChunkPos chunkPos;
    private final List<StructurePiece> pieces;

    public StructureStart(Structure structure, ChunkPos chunkPos, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = List.copyOf(pieces);
    }

    /** isValid: a start with no pieces is none. */
    public boolean m_73603_() {
        return !pieces.isEmpty();
    }

    /** getPieces */
    public List<StructurePiece> m_73602_() {
        return pieces;
    }

    @Override
    public String toString() {
        return "StructureStart[" + structure + " at " + chunkPos + ", " + pieces.size() + " pieces]";
    }
}
