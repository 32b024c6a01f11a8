// Stand-in for Distant Horizons' IDhApiWorldGenerator: the generator methods garretia implements.
package com.seibel.distanthorizons.api.interfaces.override.worldGenerator;

import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiDistantGeneratorMode;
import com.seibel.distanthorizons.api.enums.worldGeneration.EDhApiWorldGeneratorReturnType;
import com.seibel.distanthorizons.api.objects.data.IDhApiFullDataSource;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

public interface IDhApiWorldGenerator {
    byte getSmallestDataDetailLevel();

    byte getLargestDataDetailLevel();

    EDhApiWorldGeneratorReturnType getReturnType();

    /** Fills {@code source} for the area starting at the given chunk and hands it to {@code done}. */
    CompletableFuture<Void> generateLod(int chunkPosMinX, int chunkPosMinZ, int lodPosX, int lodPosZ,
                                        byte detailLevel, IDhApiFullDataSource source,
                                        EDhApiDistantGeneratorMode mode, ExecutorService pool,
                                        Consumer<IDhApiFullDataSource> done);

    void preGeneratorTaskStart();

    void close();
}
