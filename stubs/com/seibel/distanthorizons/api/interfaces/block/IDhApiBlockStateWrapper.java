// Stand-in for Distant Horizons' IDhApiBlockStateWrapper: a block state as DH sees it.
package com.seibel.distanthorizons.api.interfaces.block;

public interface IDhApiBlockStateWrapper {
    /** The Minecraft block state this wraps. */
    Object getWrappedMcObject();
}
