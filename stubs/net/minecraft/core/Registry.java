// Stand-in for Minecraft's Registry: a named map of values, each kept in a Holder.Reference.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, Holder.Reference<T>> entries = new LinkedHashMap<>();

    public Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    /** key: this registry's own key. */
    public ResourceKey<? extends Registry<T>> m_123023_() {
        return key;
    }

    /** Adds a value under a name and gives back its holder. */
    public Holder.Reference<T> register(ResourceLocation name, T value) {
        Holder.Reference<T> holder = new Holder.Reference<>(ResourceKey.m_135785_(key, name), value);
        entries.put(name, holder);
        return holder;
    }

    /** get: the value, or null when nothing is registered under the name. */
    public T m_7745_(ResourceLocation name) {
        Holder.Reference<T> holder = entries.get(name);
        // Null for an unknown name even in the block registry; the game's block registry is
        // defaulted and gives air instead.
        return holder == null ? null : holder.m_203334_();
    }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> valueKey) {
        return Optional.ofNullable(entries.get(valueKey.m_135782_()));
    }

    /** getHolderOrThrow */
    public Holder.Reference<T> m_246971_(ResourceKey<T> valueKey) {
        return m_203636_(valueKey).orElseThrow(() -> new NoSuchElementException("Missing key in " + key + ": " + valueKey));
    }

    /** asLookup */
    public HolderGetter<T> m_255303_() {
        return this::m_203636_;
    }
}
