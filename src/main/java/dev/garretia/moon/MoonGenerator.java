/*
 * Builds each chunk one 16 by 16 grid of block columns at a time: column() turns MoonGround's
 * height, craters and lava tubes into an array of block states per column, and the fill copies
 * those into the chunk sections and heightmaps. The height and noise-column queries reuse the same
 * ground and the same column() routine, so they match what the fill lays. Every value is read from
 * the shared MoonGround, and the class keeps no per-instance settings beyond its biome source.
 */
package dev.garretia.moon;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

import org.joml.Vector3d;

/**
 * Builds the Moon's cube faces from {@link MoonGround}: anorthosite and basalt
 * where bare rock or dark plain lies, a thin skin of lunar dust over the top,
 * and ice in the shadowed polar ground. It holds no instance state; everything
 * comes from the shared {@link MoonGround}.
 */
public final class MoonGenerator extends ChunkGenerator {

    /**
     * The codec stores only the biome source under "biome_source". Heights and block choices are
     * constants, so a saved generator carries nothing else.
     */
    public static final Codec<MoonGenerator> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BiomeSource.f_47888_.fieldOf("biome_source").forGetter(c -> c.f_62137_)
    ).apply(instance, MoonGenerator::new));

    public static final DeferredRegister<Codec<? extends ChunkGenerator>> GENERATORS =
            DeferredRegister.create(Registries.f_256783_, "garretia");

    public static final RegistryObject<Codec<MoonGenerator>> MOON =
            GENERATORS.register("moon", () -> CODEC);

    /**
     * Together with HEIGHT this spans y -64 to 319. Column arrays are indexed by y - MIN_Y, so
     * index 0 is y -64 and index 383 is y 319.
     */
    static final int MIN_Y = -64;

    static final int HEIGHT = 384;

    /** thickness of the dust skin over the rock, in blocks */
    static final int DUST = 2;

    public MoonGenerator(BiomeSource biomes) {
        super(biomes);
    }

    @Override
    protected Codec<? extends ChunkGenerator> m_6909_() {
        return CODEC;
    }

    /**
     * Fill a chunk column by column from {@link MoonGround} and its craters and
     * lava tubes, and set the world-gen heightmaps to the highest block laid.
     */
    @Override
    public CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState random,
            StructureManager structures, ChunkAccess chunk) {
        // These are taken as the chunk's lowest block x and z, since columns are laid at x0 + dx
        // for dx from 0 to 15.
        int x0 = chunk.m_7697_().m_45604_();
        int z0 = chunk.m_7697_().m_45605_();
        MoonGround ground = MoonGround.get();
        // Craters and tubes are fetched once for the whole 16 by 16 box, and all 256 columns reuse
        // these lists.
        List<MoonCraters.Crater> craters = ground.craters(x0, z0, x0 + 16, z0 + 16);
        List<MoonTubes.Tube> tubes = MoonTubes.in(ground, x0, z0, x0 + 16, z0 + 16);
        Heightmap floor = chunk.m_6005_(Heightmap.Types.OCEAN_FLOOR_WG);
        Heightmap surface = chunk.m_6005_(Heightmap.Types.WORLD_SURFACE_WG);

        LevelChunkSection[] sections = chunk.m_7103_();
        // Every section gets this call before any write, and the finally block below pairs it with
        // the closing call, even if column() throws.
        for (LevelChunkSection s : sections) {
            s.m_62981_();
        }
        try {
            // One array serves all 256 columns. This is sound because column() rewrites every
            // index on each call, so nothing from the previous column survives.
            BlockState[] column = new BlockState[HEIGHT];
            for (int dz = 0; dz < 16; dz++) {
                for (int dx = 0; dx < 16; dx++) {
                    int top = column(ground, craters, tubes, x0 + dx, z0 + dz, column);
                    // Nothing is copied above top, because column() leaves every entry above top
                    // null.
                    for (int y = MIN_Y; y <= top; y++) {
                        BlockState block = column[y - MIN_Y];
                        if (block == null) {
                            continue;
                        }
                        // Heights outside the chunk's sections are skipped. y & 15 is the height
                        // within a section, so y -60 gives 4.
                        int section = chunk.m_151564_(y);
                        if (section >= 0 && section < sections.length) {
                            sections[section].m_62991_(dx, y & 15, dz, block, false);
                        }
                    }
                    int height = top;
                    // The code walks down past null entries, so the heightmaps mark the highest
                    // block actually laid. If tube air reaches the top, the mark drops below it.
                    // Index 0 is never null, so the walk always stops.
                    while (height > MIN_Y && column[height - MIN_Y] == null) {
                        height--;
                    }
                    BlockState stood = column[height - MIN_Y];
                    if (stood != null) {
                        floor.m_64249_(dx, height, dz, stood);
                        surface.m_64249_(dx, height, dz, stood);
                    }
                }
            }
        } finally {
            for (LevelChunkSection s : sections) {
                s.m_63006_();
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Lay one column, bottom to top, into {@code out}: bedrock at the floor,
     * rock, dust or ice on top; blocks above the surface and inside lava tubes
     * stay null. Returns the surface block's y.
     */
    static int column(MoonGround ground, List<MoonCraters.Crater> craters, List<MoonTubes.Tube> tubes, int bx, int bz,
            BlockState[] out) {
        // The height is read at the block centre, which is why 0.5 is added. The crater offset
        // pushes it in or up.
        double s = ground.base(bx + 0.5, bz + 0.5) + MoonCraters.offset(craters, bx + 0.5, bz + 0.5);
        int top = MoonGround.top(s);
        // Ice overrides the dithered dust shade as the surface skin.
        BlockState dust = ground.ice(bx, bz) ? MoonBlocks.ICE.get().m_49966_()
                : MoonBlocks.dust(ground.shade(bx, bz));
        BlockState rock = (ground.sea(bx, bz) ? MoonBlocks.BASALT : MoonBlocks.ANORTHOSITE).get().m_49966_();
        // A null value means this column has no hollow.
        double[] air = tubes.isEmpty() ? null : MoonTubes.air(tubes, bx + 0.5, bz + 0.5, s);
        for (int y = MIN_Y; y < MIN_Y + HEIGHT; y++) {
            BlockState block;
            if (y > top) {
                block = null;
            } else if (y == MIN_Y || y < -59 && MoonGround.hash(bx * 31 + y, bz) < (-59 - y) / 5.0) {
                block = Blocks.f_50752_.m_49966_();
            } else if (air != null && y >= air[0] && y < air[1]) {
                block = null;
            } else if (y > top - DUST) {
                block = dust;
            } else {
                block = rock;
            }
            out[y - MIN_Y] = block;
        }
        return top;
    }

    @Override
    public int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState random) {
        MoonGround ground = MoonGround.get();
        // The result is the first y above the top block. It uses craters but not tubes, and it
        // skips the clamp that MoonGround.top applies.
        return (int) Math.floor(ground.surface(x + 0.5, z + 0.5)) + 1;
    }

    @Override
    public NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState random) {
        MoonGround ground = MoonGround.get();
        BlockState[] states = new BlockState[HEIGHT];
        // A one-block box limits the craters and tubes to those reaching this column.
        column(ground, ground.craters(x, z, x + 1, z + 1), MoonTubes.in(ground, x, z, x + 1, z + 1),
                x, z, states);
        for (int i = 0; i < states.length; i++) {
            if (states[i] == null) {
                // Null gaps are filled with a fixed block, so the returned column has an entry at
                // every height.
                states[i] = Blocks.f_50016_.m_49966_();
            }
        }
        return new NoiseColumn(MIN_Y, states);
    }

    @Override
    public void m_213600_(List<String> info, RandomState random, BlockPos pos) {
        // The direction is taken at the block centre. Signs pick the letters, so latitude -12.5
        // prints as 12.50° S.
        Vector3d spoke = MoonLand.direction(pos.m_123341_() + 0.5, pos.m_123343_() + 0.5);
        info.add(String.format(Locale.ROOT,
                "Moon: %s, %.2f° %s, %.2f° %s",
                MoonLand.BODY.faceAt(pos.m_123341_(), pos.m_123343_()),
                Math.abs(MoonLand.latitude(spoke)),
                MoonLand.latitude(spoke) >= 0 ? "N" : "S",
                Math.abs(MoonLand.longitude(spoke)),
                MoonLand.longitude(spoke) >= 0 ? "E" : "W"));
    }

    /**
     * This override and the next two do nothing. All shaping happens in the fill.
     */
    @Override
    public void m_213679_(WorldGenRegion region, long seed, RandomState random, BiomeManager biomes,
                          StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step) {
    }

    @Override
    public void m_214194_(WorldGenRegion region, StructureManager structures, RandomState random, ChunkAccess chunk) {
    }

    @Override
    public void m_6929_(WorldGenRegion region) {
    }

    @Override
    public int m_6331_() {
        return HEIGHT;
    }

    @Override
    public int m_6337_() {
        // This is the same 63 that MoonGround.base adds to the map height.
        return 63;
    }

    @Override
    public int m_142062_() {
        return MIN_Y;
    }
}
