// Stand-in for Distant Horizons' DhApiLevelLoadEvent: fired when DH loads a level.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.world.IDhApiLevelWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

public abstract class DhApiLevelLoadEvent {
    public abstract void onLevelLoad(DhApiEventParam<EventParam> event);

    public static class EventParam {
        public final IDhApiLevelWrapper levelWrapper;

        public EventParam(IDhApiLevelWrapper levelWrapper) {
            this.levelWrapper = levelWrapper;
        }
    }
}
