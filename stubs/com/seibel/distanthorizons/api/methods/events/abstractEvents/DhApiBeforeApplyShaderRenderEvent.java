// Stand-in for Distant Horizons' DhApiBeforeApplyShaderRenderEvent: fired before DH applies its shaders.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiRenderParam;

public abstract class DhApiBeforeApplyShaderRenderEvent {
    public abstract void beforeRender(DhApiCancelableEventParam<DhApiRenderParam> event);
}
