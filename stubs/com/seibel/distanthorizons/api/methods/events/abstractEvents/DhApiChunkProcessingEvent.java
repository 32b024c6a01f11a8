// Stand-in for Distant Horizons' DhApiChunkProcessingEvent: fired per block DH reads from a chunk.
package com.seibel.distanthorizons.api.methods.events.abstractEvents;

import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

public abstract class DhApiChunkProcessingEvent {
    public abstract void blockOrBiomeChangedDuringChunkProcessing(DhApiEventParam<EventParam> event);

    public static class EventParam {
        /** The block DH is processing. */
        public final IDhApiBlockStateWrapper currentBlock;
        private IDhApiBlockStateWrapper blockOverride;

        public EventParam(IDhApiBlockStateWrapper currentBlock) {
            this.currentBlock = currentBlock;
        }

        /** DH uses this block instead of the current one. */
        public void setBlockOverride(IDhApiBlockStateWrapper block) {
            blockOverride = block;
        }

        public IDhApiBlockStateWrapper getBlockOverride() {
            return blockOverride;
        }
    }
}
