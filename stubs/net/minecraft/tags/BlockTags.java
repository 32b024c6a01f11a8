// Stand-in for Minecraft's BlockTags: the block tags garretia tests.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    private BlockTags() {
    }

    /**
     * Made here, as this stub's Registries has no block key.
     */
    private static final ResourceKey<Registry<Block>> BLOCK = ResourceKey.m_135788_(new ResourceLocation("block"));

    /** LEAVES */
    public static final TagKey<Block> f_13035_ = TagKey.m_203882_(BLOCK, new ResourceLocation("leaves"));
    /** ICE */
    public static final TagKey<Block> f_13047_ = TagKey.m_203882_(BLOCK, new ResourceLocation("ice"));
    /** LOGS */
    public static final TagKey<Block> f_13106_ = TagKey.m_203882_(BLOCK, new ResourceLocation("logs"));
}
