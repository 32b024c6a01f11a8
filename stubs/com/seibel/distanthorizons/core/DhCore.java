// Stand-in for Distant Horizons' own running: what it does as levels load, players arrive and the game makes chunks.
package com.seibel.distanthorizons.core;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiDistantGeneratorMode;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGenerationStep;
import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiChunkProcessingEvent;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiLevelLoadEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.objects.data.DhApiTerrainDataPoint;
import com.seibel.distanthorizons.api.objects.data.IDhApiFullDataSource;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class DhCore {
    /** Columns along a side of an LOD section. */
    public static final int SECTION = 64;
    private static final Map<Object, IDhApiLevelWrapper> WRAPPERS = new ConcurrentHashMap<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "dh-worldgen");
        t.setDaemon(true);
        return t;
    });

    private DhCore() {
    }

    /** DH's one wrapper of a level. */
    public static IDhApiLevelWrapper wrap(Object level) {
        return WRAPPERS.computeIfAbsent(level, l -> () -> l);
    }

    /** A level loads: DH's level-load event goes to every bound handler. */
    public static void levelLoaded(Object level) {
        DhApiEventParam<DhApiLevelLoadEvent.EventParam> param =
                new DhApiEventParam<>(new DhApiLevelLoadEvent.EventParam(wrap(level)));
        for (DhApiLevelLoadEvent handler : DhApi.events.bound(DhApiLevelLoadEvent.class)) handler.onLevelLoad(param);
    }

    /**
     * A player arrives at block x, z of a level: the level's registered generator, if any, makes the
     * LOD section under the player at its finest detail. Returns the columns it filled (-1 with no generator).
     */
    public static int playerArrived(Object level, int x, int z) throws Exception {
        IDhApiWorldGenerator generator = DhApi.worldGenOverrides.get(wrap(level));
        if (generator == null) return -1;
        // Makes one section at the finest detail only, whereas Distant Horizons requests many
        // sections around the player, coarser with distance.
        byte detail = generator.getSmallestDataDetailLevel();
        int blocks = SECTION << detail;
        int lodX = Math.floorDiv(x, blocks), lodZ = Math.floorDiv(z, blocks);
        AtomicInteger filled = new AtomicInteger();
        IDhApiFullDataSource source = new IDhApiFullDataSource() {
            public int getWidthInDataColumns() {
                return SECTION;
            }

            public void setApiDataPointColumn(int cx, int cz, EDhApiWorldGenerationStep step, List<DhApiTerrainDataPoint> points) {
                // Only counts non-empty columns and keeps no points, whereas Distant Horizons
                // stores them to build the LODs it draws.
                if (!points.isEmpty()) filled.incrementAndGet();
            }
        };
        generator.preGeneratorTaskStart();
        generator.generateLod(lodX * blocks / 16, lodZ * blocks / 16, lodX, lodZ, detail, source,
                EDhApiDistantGeneratorMode.FEATURES, POOL, done -> { }).get();
        return filled.get();
    }

    /** The game made a chunk: DH reads it column by column, posting its processing event at each change of block. */
    public static void chunkMade(Object level, ChunkAccess chunk) {
        List<DhApiChunkProcessingEvent> handlers = DhApi.events.bound(DhApiChunkProcessingEvent.class);
        if (handlers.isEmpty()) return;
        LevelChunkSection[] sections = chunk.m_7103_();
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                BlockState last = null;
                for (int i = sections.length * 16 - 1; i >= 0; i--) {
                    BlockState state = sections[i >> 4].m_62982_(x, i & 15, z);
                    if (state == last) continue;
                    last = state;
                    DhApiEventParam<DhApiChunkProcessingEvent.EventParam> param = new DhApiEventParam<>(
                            new DhApiChunkProcessingEvent.EventParam(
                                    DhApi.Delayed.wrapperFactory.getBlockStateWrapper(new Object[] {state}, wrap(level))));
                    for (DhApiChunkProcessingEvent handler : handlers) handler.blockOrBiomeChangedDuringChunkProcessing(param);
                }
            }
        }
    }
}
