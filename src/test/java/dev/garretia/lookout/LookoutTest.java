/*
 * Tests the lookout's pieces: where LookoutShaft puts lights and how far an open run reaches, how
 * LookoutPlacement lifts a site so the template's highest block sits at the build top, and how
 * DhInvisibleAsAir makes Distant Horizons treat some blocks as air. Templates are filled through
 * the palettes mixin accessor, and the Distant Horizons handler is taken from the event bindings
 * the hook made.
 */
package dev.garretia.lookout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.server.world.structure.fitted.SitePlan;
import com.seibel.distanthorizons.api.DhApi;
import com.seibel.distanthorizons.api.interfaces.block.IDhApiBlockStateWrapper;
import com.seibel.distanthorizons.api.methods.events.abstractEvents.DhApiChunkProcessingEvent;
import com.seibel.distanthorizons.api.methods.events.sharedParameterObjects.DhApiEventParam;

import dev.garretia.mixin.TemplatePalettesAccessor;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;

/** Kami's Lookout: the shaft's geometry, the pin to the build top, and what Distant Horizons sees as air. */
class LookoutTest {

    @Test
    void shaftLightsAndRun() {
        // Lights every seventh block, starting six below the origin; never above it.
        assertTrue(LookoutShaft.isLightLayer(100, 94));
        // Light layers fall at origin − 6, origin − 13 and so on, every seven blocks. 95 is only 5
        // below, and 101 is above the origin, so neither is a light layer.
        assertTrue(LookoutShaft.isLightLayer(100, 87));
        assertFalse(LookoutShaft.isLightLayer(100, 95));
        assertFalse(LookoutShaft.isLightLayer(100, 101));
        // The rule holds for negative heights as well: −10 − 6 = −16.
        assertTrue(LookoutShaft.isLightLayer(-10, -16));
        // The run's lowest open cell; the floor when open all the way; top + 1 when shut at the top.
        assertEquals(5, LookoutShaft.bottom(10, 0, y -> y >= 5));
        assertEquals(0, LookoutShaft.bottom(10, 0, y -> true));
        // With the top cell shut the run is empty, and the answer is top + 1, 11.
        assertEquals(11, LookoutShaft.bottom(10, 0, y -> y < 10));
    }

    @Test
    void pinPutsTheHighestBlockAtTheBuildTop() {
        // A non-air block; the air state put in at y 250 is what highestBlock must skip.
        BlockState stone = Blocks.f_50493_.m_49966_();
        StructureTemplate template = new StructureTemplate();
        // Air above the highest block and blocks in the second palette do not count.
        ((TemplatePalettesAccessor) template).garretia$palettes().add(new StructureTemplate.Palette(List.of(
                info(150, stone), info(200, stone), info(250, Blocks.f_50016_.m_49966_()), info(10, stone))));
        ((TemplatePalettesAccessor) template).garretia$palettes().add(new StructureTemplate.Palette(List.of(info(300, stone))));
        // Only the first palette counts and air is ignored, so 200 beats air at 250 and the second
        // palette's 300. A palette with no blocks gives −1.
        assertEquals(200, LookoutPlacement.highestBlock(template));
        StructureTemplate empty = new StructureTemplate();
        ((TemplatePalettesAccessor) empty).garretia$palettes().add(new StructureTemplate.Palette(List.of()));
        assertEquals(-1, LookoutPlacement.highestBlock(empty));

        BlockPos centre = new BlockPos(60, 70, 70);
        SitePlan site = new SitePlan(Rotation.NONE, new BlockPos(10, 70, 20), centre,
                new BoundingBox(10, 70, 20, 110, 320, 120), 64, 3, 2, true, 5, 6, 66);
        // Build height 320 and highest block 200 give origin y 119; the box moves with it.
        SitePlan pinned = LookoutPlacement.pin(site, template, 320);
        // 119 + 200 = 319, one under the build height 320. Both the origin and the box move up 49
        // in y, and every other field stays the same.
        assertEquals(new SitePlan(Rotation.NONE, new BlockPos(10, 119, 20), centre,
                new BoundingBox(10, 119, 20, 110, 369, 120), 64, 3, 2, true, 5, 6, 66), pinned);
    }

    private static StructureTemplate.StructureBlockInfo info(int y, BlockState state) {
        // Only y changes between blocks, and x, z and the missing NBT do not matter to the rules
        // tested.
        return new StructureTemplate.StructureBlockInfo(new BlockPos(3, y, 4), state, null);
    }

    @Test
    void distantHorizonsSeesLightsAndTheInvisibleLadderAsAir() {
        ResourceLocation id = new ResourceLocation("dragonminez", "invisible_ladder_block");
        // The ladder is registered only if the registry lacks it, so the lookup can find a block
        // and running the test twice does not register it again.
        if (ForgeRegistries.BLOCKS.getValue(id) == null) {
            ForgeRegistries.BLOCKS.register(id, new Block(BlockBehaviour.Properties.m_284310_()));
        }
        DhInvisibleAsAir.hook();
        List<DhApiChunkProcessingEvent> bound = DhApi.events.bound(DhApiChunkProcessingEvent.class);
        // The handler is the last one bound, the one this hook just added.
        DhApiChunkProcessingEvent handler = bound.get(bound.size() - 1);
        IDhApiBlockStateWrapper air = DhApi.Delayed.wrapperFactory.getAirBlockStateWrapper();
        assertSame(air, process(handler, Blocks.f_152480_.m_49966_()));
        assertSame(air, process(handler, ForgeRegistries.BLOCKS.getValue(id).m_49966_()));
        // A stone block and an object that is not a block state get no override at all.
        assertNull(process(handler, Blocks.f_50493_.m_49966_()));
        assertNull(process(handler, "not a block state"));
    }

    private static IDhApiBlockStateWrapper process(DhApiChunkProcessingEvent handler, Object block) {
        IDhApiBlockStateWrapper[] override = new IDhApiBlockStateWrapper[1];
        // The subclass records the override so the test can see it; if nothing is set, the slot
        // stays null.
        DhApiChunkProcessingEvent.EventParam param = new DhApiChunkProcessingEvent.EventParam(() -> block) {
            @Override public void setBlockOverride(IDhApiBlockStateWrapper air) { override[0] = air; }
        };
        handler.blockOrBiomeChangedDuringChunkProcessing(new DhApiEventParam<>(param));
        return override[0];
    }
}
