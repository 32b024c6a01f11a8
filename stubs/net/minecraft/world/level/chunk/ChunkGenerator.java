// Stand-in for Minecraft's ChunkGenerator: the abstract generator garretia's MoonGenerator fills in.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

/**
 * Declares only the biome source and the abstract methods, unlike Minecraft's class, which also
 * has concrete methods of its own that place structures and decorate chunks.
 */
public abstract class ChunkGenerator {
    /** biomeSource */
    protected final BiomeSource f_62137_;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.f_62137_ = biomeSource;
    }

    /** getBiomeSource */
    public BiomeSource m_62218_() {
        return f_62137_;
    }

    /** codec */
    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    /** fillFromNoise */
    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random,
            StructureManager structures, ChunkAccess chunk);

    /** getBaseHeight */
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random);

    /** getBaseColumn */
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random);

    /** addDebugScreenInfo */
    public abstract void m_213600_(List<String> info, RandomState random, BlockPos pos);

    /** applyCarvers */
    public abstract void m_213679_(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes,
            StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step);

    /** buildSurface */
    public abstract void m_214194_(WorldGenRegion region, StructureManager structures, RandomState random,
            ChunkAccess chunk);

    /** spawnOriginalMobs */
    public abstract void m_6929_(WorldGenRegion region);

    /** getGenDepth */
    public abstract int m_6331_();

    /** getSeaLevel */
    public abstract int m_6337_();

    /** getMinY */
    public abstract int m_142062_();
}
