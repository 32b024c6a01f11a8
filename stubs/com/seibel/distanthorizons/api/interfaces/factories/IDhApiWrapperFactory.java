// Stand-in for Distant Horizons' IDhApiWrapperFactory: makes the block and biome wrappers garretia hands DH.
package com.seibel.distanthorizons.api.interfaces.factories;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBiomeWrapper;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;

import java.io.IOException;

public interface IDhApiWrapperFactory {
    /** Wraps the block state given as the first object. */
    IDhApiBlockStateWrapper getBlockStateWrapper(Object[] objects, IDhApiLevelWrapper level);

    IDhApiBlockStateWrapper getAirBlockStateWrapper();

    /** Wraps the biome with this id; fails with IOException when there is none. */
    IDhApiBiomeWrapper getBiomeWrapper(String resourceLocation, IDhApiLevelWrapper level) throws IOException;
}
