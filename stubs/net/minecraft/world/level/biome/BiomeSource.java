// Stand-in for Minecraft's BiomeSource: answers the biome at a quart position.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** CODEC: the stand-in keeps a biome source as itself in the plain form. */
    public static final Codec<BiomeSource> f_47888_ = new Codec<>() {
        @Override
        public DataResult<BiomeSource> parse(Object input) {
            return input instanceof BiomeSource source ? DataResult.success(source)
                    : DataResult.error("Not a biome source: " + input);
        }

        @Override
        public DataResult<Object> encodeStart(BiomeSource value) {
            return DataResult.success(value);
        }
    };

    /** getNoiseBiome, at quart (4-block) coordinates */
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
