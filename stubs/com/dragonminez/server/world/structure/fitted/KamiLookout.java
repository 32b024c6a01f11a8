// Stand-in for DragonMineZ's Kami's Lookout structure: its set and structure registered, placed once in a chunk found from the world seed.
package com.dragonminez.server.world.structure.fitted;

import com.dragonminez.server.world.structure.placement.UniqueNearSpawnPlacement;

import java.util.Random;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePiecesBuilder;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

public final class KamiLookout extends FittedTemplateStructure {
    public static final ResourceLocation ID = new ResourceLocation("dragonminez", "kamilookout");
    private final Structure structure = new Structure() {
    };
    private final ChunkPos chunk;

    /** The Lookout of the world with this seed, in one chunk within 16 chunks of spawn. */
    public KamiLookout(long seed) {
        super(ID);
        Random random = new Random(seed);
        this.chunk = new ChunkPos(random.nextInt(33) - 16, random.nextInt(33) - 16);
    }

    /** Puts the Lookout's structure set and structure in the world's registries. */
    public void register(RegistryAccess registries) {
        registries.<StructureSet>m_175515_(Registries.f_256998_).register(ID, new StructureSet(new UniqueNearSpawnPlacement(chunk)));
        registries.<Structure>m_175515_(Registries.f_256944_).register(ID, structure);
    }

    /** When the chunk made is the Lookout's, its start goes in: the template on the ground sampled there. */
    public void onChunk(ChunkAccess made, StructureTemplateManager templates, HeightSampler ground, int maxBuildHeight) {
        if (made.m_7697_().f_45578_ != chunk.f_45578_ || made.m_7697_().f_45579_ != chunk.f_45579_) return;
        SitePlan site = evaluate(templates.m_230359_(ID), ground.height(chunk.m_45604_(), chunk.m_45605_()), Rotation.NONE,
                ground, chunk, new int[0][0], maxBuildHeight);
        StructurePiecesBuilder pieces = new StructurePiecesBuilder();
        addPieces(pieces, templates, site);
        made.setStartForStructure(structure, new StructureStart(structure, chunk, pieces.pieces()));
    }
}
