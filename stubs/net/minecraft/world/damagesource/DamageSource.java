// Stand-in for Minecraft's DamageSource: what hurt an entity, by its damage type key.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public class DamageSource {
    private final ResourceKey<DamageType> type;

    public DamageSource(ResourceKey<DamageType> type) {
        this.type = type;
    }

    /** is: whether this damage is of the given type. */
    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type == key;
    }

    @Override
    public String toString() {
        // Shows the key's location; Minecraft's shows the damage type's message id.
        return "DamageSource (" + type.m_135782_() + ")";
    }
}
