// Stand-in for Distant Horizons' DhApiBeforeFogRenderEvent: fired before DH draws its fog.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiCancelableEventParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiFogRenderParam;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiMutableFogRenderParam;

public abstract class DhApiBeforeFogRenderEvent {
    public abstract void beforeRender(DhApiCancelableEventParam<EventParam> event);

    public static class EventParam {
        private final DhApiFogRenderParam original;
        private final DhApiMutableFogRenderParam fog;

        /** The fog DH set; handlers change a copy of it. */
        public EventParam(DhApiFogRenderParam original) {
            this.original = original;
            this.fog = new DhApiMutableFogRenderParam(original);
        }

        public DhApiFogRenderParam getOriginalFogRenderParam() {
            return original;
        }

        public DhApiMutableFogRenderParam getFogRenderParam() {
            return fog;
        }
    }
}
