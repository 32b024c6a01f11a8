// Stand-in for Minecraft's BakedModel: a block model, asked which layers it draws in.
package net.minecraft.client.resources.model;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public interface BakedModel {
    /** The layers the model draws in for this state. */
    Iterable<RenderType> getRenderTypes(BlockState state, RandomSource random, ModelData data);
}
