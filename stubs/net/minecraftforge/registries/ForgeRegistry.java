// Stand-in for Forge's ForgeRegistry: a working IForgeRegistry over a map.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final Map<ResourceLocation, V> values = new ConcurrentHashMap<>();

    @Override
    public V getValue(ResourceLocation key) {
        // Gives null for an unknown id, while Forge's defaulted registries, such as blocks and
        // items, give their default (air).
        return values.get(key);
    }

    @Override
    public ResourceLocation getKey(V value) {
        for (Map.Entry<ResourceLocation, V> e : values.entrySet()) if (e.getValue() == value) return e.getKey();
        return null;
    }

    @Override
    public void register(ResourceLocation key, V value) {
        if (values.putIfAbsent(key, value) != null) throw new IllegalStateException("Already registered: " + key);
    }
}
