// Stand-in for Minecraft's BiomeTags: the biome tags garretia tests.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;

/**
 * Declares only three of the game's biome tags.
 */
public final class BiomeTags {
    private BiomeTags() {
    }

    /** IS_BEACH */
    public static final TagKey<Biome> f_207604_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_beach"));
    /** IS_OCEAN */
    public static final TagKey<Biome> f_207605_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_ocean"));
    /** IS_BADLANDS */
    public static final TagKey<Biome> f_207607_ = TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("is_badlands"));
}
