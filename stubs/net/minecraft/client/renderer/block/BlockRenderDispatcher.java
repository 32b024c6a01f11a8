// Stand-in for Minecraft's BlockRenderDispatcher: the block models by state; draws nothing.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class BlockRenderDispatcher {
    /** The model for a state with none set: it draws in no layer. */
    private static final BakedModel MISSING = (state, random, data) -> List.of();

    /** The models by block state, as the game sets them. */
    public final Map<BlockState, BakedModel> models = new HashMap<>();

    /** getBlockModel. */
    public BakedModel m_110910_(BlockState state) {
        // A state with no model set gets one with no layers, where the game falls back to its
        // missing-model cube.
        return models.getOrDefault(state, MISSING);
    }

    /** Draws the block's model into the buffer: nothing is drawn here. */
    public void renderBatched(BlockState state, BlockPos pos, BlockAndTintGetter level, PoseStack pose,
                              BufferBuilder consumer, boolean checkSides, RandomSource random, ModelData data,
                              RenderType type) {
    }
}
