package dev.garretia.moon;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiDistantGeneratorMode;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGenerationStep;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGeneratorReturnType;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.factories.IDhApiWrapperFactory;
import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.objects.DhApiResult;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;
import com.seibel.distanthorizons.api.objects.data.IDhApiFullDataSource;

import dev.garretia.GarreTia;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Distant Horizons world generator for the Moon: fills far LOD columns straight from the ground map.
 */
public final class MoonFarGround implements IDhApiWorldGenerator {
    /** Column dust value meaning the surface is ice. */
    static final int ICE = -1;
    /** Columns up to this many blocks wide have craters worked in. */
    static final int CRATER_WIDTH = 4;

    /** Largest detail level this generator serves. */
    private static final byte WIDEST = 12;

    /** Biome given to every far column. */
    private static final String BIOME = "garretia:moon";

    private final IDhApiLevelWrapper level;
    /**
     * Built on the first fill rather than in the constructor; volatile for the double-checked
     * locking in wrappers().
     */
    private volatile Wrappers wrappers;

    /** Whether DH has asked for any far ground yet; the first request is logged. */
    private final AtomicBoolean asked = new AtomicBoolean();

    private record Wrappers(IDhApiBlockStateWrapper[] dust, IDhApiBlockStateWrapper ice, IDhApiBlockStateWrapper basalt,
                            IDhApiBlockStateWrapper anorthosite, IDhApiBlockStateWrapper air, IDhApiBiomeWrapper biome) {
    }

    private MoonFarGround(IDhApiLevelWrapper level) {
        this.level = level;
    }

    /** Registers this generator with Distant Horizons for the Moon level when it loads. */
    public static void hook() {
        DhApi.events.bind(DhApiLevelLoadEvent.class, new DhApiLevelLoadEvent() {
            @Override
            public void onLevelLoad(DhApiEventParam<EventParam> event) {
                IDhApiLevelWrapper level = event.value.levelWrapper;
                // Only the Moon's server level gets this generator; client levels and other
                // dimensions are skipped.
                if (!(level.getWrappedMcObject() instanceof ServerLevel server) || server.m_46472_() != GarreTia.MOON) {
                    return;
                }
                DhApiResult<Void> result = DhApi.worldGenOverrides
                    .registerWorldGeneratorOverride(level, new MoonFarGround(level));
                if (result.success) {
                    GarreTia.LOG.info("[garretia] Distant Horizons draws the Moon's far ground from its map");
                } else {
                    GarreTia.LOG.warn("[garretia] Distant Horizons refused the Moon's far ground: {}", result.message);
                }
            }
        });
    }

    /**
     * One column: its surface height, the dust shade on top ({@link #ICE} for ice), and whether the
     * rock beneath is basalt rather than anorthosite.
     */
    record Column(int top, int dust, boolean sea) {
    }

    static Column column(MoonGround ground, List<MoonCraters.Crater> craters, int x, int z, int width) {
        // Single-block columns use exact per-block lookups. fill() passes null craters only when
        // the width exceeds CRATER_WIDTH, so they are never null here.
        if (width == 1) {
            double s = ground.base(x + 0.5, z + 0.5) + MoonCraters.offset(craters, x + 0.5, z + 0.5);
            return new Column(MoonGround.top(s), ground.ice(x, z) ? ICE : ground.shade(x, z),
                ground.sea(x, z));
        }
        /* Wider columns are sampled at their centre. */
        double mx = x + width / 2.0;
        double mz = z + width / 2.0;
        double s = ground.base(mx, mz) + (craters == null ? 0 : MoonCraters.offset(craters, mx, mz));
        // Lightness 0.6 gives 0.6 * 8 + 0.5 = 5.3, shade 5; the clamp holds the shade between 0
        // and 8.
        double light = ground.lightness(mx, mz);
        /* Lightness rounded to one of the nine dust shades. */
        int grey = (int) Math.max(0, Math.min(8, Math.floor(light * 8 + 0.5)));
        /* Ice is looked up at the block under the centre. */
        boolean ice = ground.ice((int) Math.floor(mx), (int) Math.floor(mz));
        // Wide columns treat ground darker than 0.45 as sea, while single columns ask
        // ground.sea().
        return new Column(MoonGround.top(s), ice ? ICE : grey, light < MoonGround.SEA);
    }

    /**
     * The column as DH data points: rock below, up to two blocks of surface material, then air up
     * to the top of the world.
     */
    static List<DhApiTerrainDataPoint> points(Column c, IDhApiBlockStateWrapper rock,
                                              IDhApiBlockStateWrapper dust, IDhApiBlockStateWrapper air,
                                              IDhApiBiomeWrapper biome, List<DhApiTerrainDataPoint> out) {
        out.clear();
        // Heights are counted from the world floor at y = -64.
        int surface = c.top() + 1 - MoonGenerator.MIN_Y;
        /* The top two blocks of ground are surface material. */
        int dustFrom = Math.max(0, surface - 2);
        // With top = 70, surface is 135 and the dust runs from 133 to 135. When the surface is
        // within two blocks of the floor, there is no rock point.
        if (dustFrom > 0) {
            out.add(DhApiTerrainDataPoint.create((byte) 0, 0, 15, 0, dustFrom, rock, biome));
        }
        out.add(DhApiTerrainDataPoint.create((byte) 0, 0, 15, dustFrom, surface, dust, biome));
        // The points stack without gaps; 384 above y = -64 reaches y = 320.
        out.add(DhApiTerrainDataPoint.create((byte) 0, 0, 15, surface, MoonGenerator.HEIGHT, air, biome));
        return out;
    }

    @Override
    public byte getSmallestDataDetailLevel() {
        return 0;
    }

    @Override
    public byte getLargestDataDetailLevel() {
        // Column widths run from 1 << 0 = 1 block up to 1 << 12 = 4096 blocks.
        return WIDEST;
    }

    @Override
    public EDhApiWorldGeneratorReturnType getReturnType() {
        return EDhApiWorldGeneratorReturnType.API_DATA_SOURCES;
    }

    @Override
    public CompletableFuture<Void> generateLod(int chunkPosMinX, int chunkPosMinZ, int lodPosX, int lodPosZ,
                                               byte detailLevel, IDhApiFullDataSource source,
                                               EDhApiDistantGeneratorMode mode, ExecutorService pool,
                                               Consumer<IDhApiFullDataSource> done) {
        return CompletableFuture.runAsync(() -> {
            // Chunk positions times 16 give blocks. Detail level 3 gives 8-block columns. If fill
            // throws, done is never called and the future completes exceptionally.
            fill(source, chunkPosMinX * 16, chunkPosMinZ * 16, 1 << detailLevel);
            done.accept(source);
        }, pool);
    }

    /**
     * Fills every data column of the source from the ground map, starting at block (x0, z0), each
     * column {@code width} blocks across.
     */
    private void fill(IDhApiFullDataSource source, int x0, int z0, int width) {
        // getAndSet lets only one thread log, even when several fills start together.
        if (!asked.getAndSet(true)) {
            /* Logged once, on the first request. */
            GarreTia.LOG.info("[garretia] Distant Horizons asks for the Moon's far ground, first at {}, {} ({} blocks a column)",
                x0, z0, width);
        }
        Wrappers w = wrappers();
        MoonGround ground = MoonGround.get();
        int n = source.getWidthInDataColumns();
        /* Craters are gathered once for the whole area, and only for narrow columns. */
        List<MoonCraters.Crater> craters =
            width <= CRATER_WIDTH ? ground.craters(x0, z0, x0 + n * width, z0 + n * width) : null;
        // Reused for every column; points() clears it first.
        List<DhApiTerrainDataPoint> points = new ArrayList<>(3);
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < n; j++) {
                Column c = column(ground, craters, x0 + i * width, z0 + j * width, width);
                // ICE is -1, so it must be tested before indexing the dust array.
                IDhApiBlockStateWrapper top = c.dust() == ICE ? w.ice() : w.dust()[c.dust()];
                points(c, c.sea() ? w.basalt() : w.anorthosite(), top, w.air(), w.biome(), points);
                source.setApiDataPointColumn(i, j, EDhApiWorldGenerationStep.LIGHT, points);
            }
        }
    }

    private Wrappers wrappers() {
        // The volatile field is read once. The lock is taken only while it is still null, and the
        // second check stops two threads from both building it.
        Wrappers w = wrappers;
        if (w == null) {
            synchronized (this) {
                if (wrappers == null) {
                    wrappers = makeWrappers();
                }
                w = wrappers;
            }
        }
        return w;
    }

    private Wrappers makeWrappers() {
        IDhApiWrapperFactory f = DhApi.Delayed.wrapperFactory;
        // Indexed by shade, so dust()[shade] wraps the same block as MoonBlocks.dust(shade).
        IDhApiBlockStateWrapper[] dust = new IDhApiBlockStateWrapper[MoonBlocks.DUST.size()];
        for (int k = 0; k < dust.length; k++) {
            dust[k] = block(f, MoonBlocks.dust(k));
        }
        try {
            return new Wrappers(dust, block(f, MoonBlocks.ICE.get().m_49966_()),
                block(f, MoonBlocks.BASALT.get().m_49966_()),
                block(f, MoonBlocks.ANORTHOSITE.get().m_49966_()),
                f.getAirBlockStateWrapper(), f.getBiomeWrapper(BIOME, level));
        } catch (IOException e) {
            // Rethrown unchecked so it can leave the runAsync task and fail its future.
            throw new UncheckedIOException(e);
        }
    }

    private IDhApiBlockStateWrapper block(IDhApiWrapperFactory f, BlockState state) {
        return f.getBlockStateWrapper(new Object[]{state}, level);
    }

    @Override
    public void preGeneratorTaskStart() {
    }

    @Override
    public void close() {
    }
}
