// Stand-in for Distant Horizons' IDhApiBiomeWrapper: a biome as DH sees it.
package com.seibel.distanthorizons.api.interfaces.block;

public interface IDhApiBiomeWrapper {
    /** The biome this wraps. */
    Object getWrappedMcObject();
}
