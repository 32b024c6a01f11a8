// Stand-in for Distant Horizons' DhApiChunkProcessingEvent: fired per block DH reads from a chunk.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

public abstract class DhApiChunkProcessingEvent {
    public abstract void blockOrBiomeChangedDuringChunkProcessing(DhApiEventParam<EventParam> event);

    public static class EventParam {
        /** The block DH is processing. */
        public final IDhApiBlockStateWrapper currentBlock;

        public EventParam(IDhApiBlockStateWrapper currentBlock) {
            this.currentBlock = currentBlock;
        }

        /** DH would use this block instead of the current one; the stand-in builds no LODs, so it is dropped. */
        public void setBlockOverride(IDhApiBlockStateWrapper block) {
        }
    }
}
