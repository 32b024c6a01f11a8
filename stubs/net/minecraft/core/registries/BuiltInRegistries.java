// Stand-in for Minecraft's BuiltInRegistries: the built-in registries garretia reads.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    /** BLOCK */
    public static final Registry<Block> f_256975_ = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("block")));
}
