// Stand-in for Distant Horizons' DhApiBeforeRenderSetupEvent: fired before DH sets up its render.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

public abstract class DhApiBeforeRenderSetupEvent {
    public abstract void beforeSetup(DhApiEventParam<DhApiRenderParam> event);
}
