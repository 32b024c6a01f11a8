// Stand-in for Minecraft's StructurePiece: a piece of a structure with its box; subclasses save and place it.
package net.minecraft.world.level.levelgen.structure;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;

public abstract class StructurePiece {
    private final StructurePieceType type;
    private final int genDepth;
    /** boundingBox */
    protected BoundingBox f_73383_;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox box) {
        this.type = type;
        this.genDepth = genDepth;
        this.f_73383_ = box;
    }

    /** Loads a saved piece: the stand-in keeps its depth under "GD"; the box is the subclass's to set. */
    protected StructurePiece(StructurePieceType type, CompoundTag tag) {
        // The box stays null in this stub until a subclass sets it; Minecraft's constructor also
        // reads the box from the tag under "BB".
        this(type, tag.m_128451_("GD"), null);
    }

    /** addAdditionalSaveData */
    protected abstract void m_183620_(StructurePieceSerializationContext context, CompoundTag tag);

    /** postProcess: places the piece's blocks that fall inside the box. */
    public abstract void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos pivot);

    /** getBoundingBox */
    public BoundingBox m_73547_() {
        return f_73383_;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + ", depth " + genDepth + ", " + f_73383_ + "]";
    }
}
