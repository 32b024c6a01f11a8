// Stand-in for Forge's IForgeRegistry: a registry of values by id.
package net.minecraftforge.registries;

import net.minecraft.resources.ResourceLocation;

public interface IForgeRegistry<V> {
    /** The value under this id, or null when none is registered. */
    V getValue(ResourceLocation key);

    void register(ResourceLocation key, V value);

    /** The id the value is registered under, or null. */
    ResourceLocation getKey(V value);
}
