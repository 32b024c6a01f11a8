// Stand-in for Distant Horizons' IDhApiLevelWrapper: a level as DH sees it.
package com.seibel.distanthorizons.api.interfaces.world;

public interface IDhApiLevelWrapper {
    /** The Minecraft level this wraps. */
    Object getWrappedMcObject();
}
