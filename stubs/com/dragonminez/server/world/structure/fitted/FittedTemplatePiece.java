// Stand-in for DragonMineZ's FittedTemplatePiece: a structure piece placing one template at an origin.
package com.dragonminez.server.world.structure.fitted;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class FittedTemplatePiece extends StructurePiece {
    private final ResourceLocation templateId;
    private final BlockPos origin;
    private final Rotation rotation;

    public FittedTemplatePiece(StructureTemplateManager templates, ResourceLocation templateId, BlockPos origin,
                               Rotation rotation) {
        super(null, 0, new BoundingBox(origin.m_123341_(), origin.m_123342_(), origin.m_123343_(),
                origin.m_123341_(), origin.m_123342_(), origin.m_123343_()));
        this.templateId = templateId;
        this.origin = origin;
        this.rotation = rotation;
    }

    public ResourceLocation templateId() {
        return templateId;
    }

    public BlockPos origin() {
        return origin;
    }

    public Rotation rotation() {
        return rotation;
    }

    @Override
    protected void m_183620_(StructurePieceSerializationContext context, CompoundTag tag) {
    }

    /**
     * postProcess is empty here, so this piece places no blocks at all, while a template piece in
     * Minecraft fills its blocks in this step.
     */
    @Override
    public void m_213694_(WorldGenLevel level, StructureManager structures, ChunkGenerator generator,
                          RandomSource random, BoundingBox box, ChunkPos chunk, BlockPos surrounding) {
    }
}
