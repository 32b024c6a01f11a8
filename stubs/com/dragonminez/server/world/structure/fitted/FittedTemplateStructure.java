// Stand-in for DragonMineZ's FittedTemplateStructure: plans a template's site and adds its piece (garretia hooks both).
package com.dragonminez.server.world.structure.fitted;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public class FittedTemplateStructure {
    private final ResourceLocation template;

    public FittedTemplateStructure(ResourceLocation template) {
        this.template = template;
    }

    /** The template this structure builds. */
    public ResourceLocation template() {
        return template;
    }

    /**
     * The site for the template in this chunk: origin at the chunk's corner on the given ground, the
     * ground sampled there. {@code maxBuildHeight} is the level's build limit.
     */
    protected SitePlan evaluate(StructureTemplate structureTemplate, int ground, Rotation rotation,
                                HeightSampler sampler, ChunkPos chunk, int[][] samples, int maxBuildHeight) {
        int x = chunk.m_45604_();
        int z = chunk.m_45605_();
        int top = sampler.height(x, z);
        BlockPos origin = new BlockPos(x, ground, z);
        return new SitePlan(rotation, origin, origin, new BoundingBox(x, ground, z, x, ground, z), ground, 0,
                Math.abs(top - ground), false, x, z, top);
    }

    /** Adds the template's piece at the planned site. */
    protected void addPieces(StructurePiecesBuilder builder, StructureTemplateManager templates, SitePlan site) {
        builder.m_142679_(new FittedTemplatePiece(templates, template, site.origin(), site.rotation()));
    }
}
