// Stand-in for Distant Horizons' world generator overrides: one generator per level.
package com.seibel.distanthorizons.api.methods.override;

import com.seibel.distanthorizons.api.interfaces.override.worldGenerator.IDhApiWorldGenerator;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.objects.DhApiResult;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DhApiWorldGenOverrides {
    private final Map<IDhApiLevelWrapper, IDhApiWorldGenerator> generators = new ConcurrentHashMap<>();

    /** Registers the level's generator; a level that already has one refuses another. */
    public DhApiResult<Void> registerWorldGeneratorOverride(IDhApiLevelWrapper level, IDhApiWorldGenerator generator) {
        if (generators.putIfAbsent(level, generator) != null) {
            return DhApiResult.createFail("a world generator is already registered for this level");
        }
        return DhApiResult.createSuccess();
    }

    /** The level's registered generator, or null. */
    public IDhApiWorldGenerator get(IDhApiLevelWrapper level) {
        return generators.get(level);
    }
}
