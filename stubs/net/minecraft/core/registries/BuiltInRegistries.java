// Stand-in for Minecraft's BuiltInRegistries: the built-in registries garretia reads.
package net.minecraft.core.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.IForgeRegistry;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    private static final Map<ResourceKey<?>, IForgeRegistry<?>> BY_KEY = new ConcurrentHashMap<>();

    /** The built-in registry of a vanilla registry key (chunk generators, structure piece types), made on first use. */
    @SuppressWarnings("unchecked")
    public static <T> IForgeRegistry<T> forKey(ResourceKey<? extends Registry<T>> key) {
        // Each key gets a new, empty registry the first time it is asked for, not the game's
        // filled built-in one.
        return (IForgeRegistry<T>) BY_KEY.computeIfAbsent(key, k -> new ForgeRegistry<>());
    }

    /** BLOCK */
    public static final Registry<Block> f_256975_ = new Registry<>(ResourceKey.m_135788_(new ResourceLocation("block")));
}
