/*
 * Registers a Distant Horizons chunk-processing listener that replaces Blocks.f_152480_ and the
 * dragonminez invisible ladder with air. The invisible method checks each block the event reports,
 * and the ladder is looked up once and kept in a volatile field.
 */
package dev.garretia.lookout;

import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiChunkProcessingEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Makes Distant Horizons treat light blocks and DragonMineZ's invisible ladder
 * as air while it processes chunks, so they do not show up in its LODs.
 */
public final class DhInvisibleAsAir {

    private static final ResourceLocation LADDER =
            new ResourceLocation("dragonminez", "invisible_ladder_block");
    /** Resolved on first use. */
    private static volatile Block ladder;

    private DhInvisibleAsAir() {
    }

    public static void hook() {
        DhApi.events.bind(DhApiChunkProcessingEvent.class, new DhApiChunkProcessingEvent() {
            @Override
            public void blockOrBiomeChangedDuringChunkProcessing(
                    DhApiEventParam<EventParam> param) {
                // Only matching blocks get an override; every other block stays as the event
                // reported it.
                if (invisible(param.value.currentBlock)) {
                    param.value.setBlockOverride(DhApi.Delayed.wrapperFactory.getAirBlockStateWrapper());
                }
            }
        });
    }

    private static boolean invisible(IDhApiBlockStateWrapper block) {
        // Wrappers around anything other than a BlockState are never replaced.
        if (!(block.getWrappedMcObject() instanceof BlockState state)) return false;
        Block resolved = ladder;
        // A null lookup result is not cached, so the lookup is retried on later calls.
        if (resolved == null) ladder = resolved = ForgeRegistries.BLOCKS.getValue(LADDER);
        // The ladder test is skipped when the lookup returned Blocks.f_50016_.
        return state.m_60713_(Blocks.f_152480_)
                || (resolved != Blocks.f_50016_ && state.m_60713_(resolved));
    }
}
