// Stand-in for Minecraft's CreativeModeTabs: the key of the tab garretia fills.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class CreativeModeTabs {
    private CreativeModeTabs() {
    }

    private static final ResourceKey<Registry<CreativeModeTab>> CREATIVE_MODE_TAB = ResourceKey.m_135788_(new ResourceLocation("creative_mode_tab"));

    /** NATURAL_BLOCKS */
    public static final ResourceKey<CreativeModeTab> f_256776_ = ResourceKey.m_135785_(CREATIVE_MODE_TAB, new ResourceLocation("natural_blocks"));
}
