// Stand-in for Minecraft's Biomes: the biome keys garretia names.
package net.minecraft.world.level.biome;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class Biomes {
    /** PLAINS */
    public static final ResourceKey<Biome> f_48202_ =
            ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("minecraft", "plains"));

    private Biomes() {
    }
}
