// Stand-in for Minecraft's DamageTypes: the damage type keys garretia tests.
package net.minecraft.world.damagesource;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    private DamageTypes() {
    }

    private static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = ResourceKey.m_135788_(new ResourceLocation("damage_type"));

    /** IN_WALL: suffocating inside a block. */
    public static final ResourceKey<DamageType> f_268724_ = ResourceKey.m_135785_(DAMAGE_TYPE, new ResourceLocation("in_wall"));
}
