// Stand-in for Minecraft's RandomState: a world's noise state, here only its climate sampler.
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.biome.Climate;

public final class RandomState {
    private final Climate.Sampler sampler;

    public RandomState(Climate.Sampler sampler) {
        this.sampler = sampler;
    }

    /** sampler */
    public Climate.Sampler m_224579_() {
        return sampler;
    }
}
