// Stand-in for Distant Horizons' DhApiBeforeTextureClearEvent: fired before DH clears its textures.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

public abstract class DhApiBeforeTextureClearEvent {
    public abstract void beforeClear(DhApiCancelableEventParam<DhApiRenderParam> event);
}
