// Stand-in for Forge's DeferredRegister: collects entries and registers them when the mod bus posts RegisterEvent.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

public class DeferredRegister<T> {
    private record Entry<T>(ResourceLocation id, RegistryObject<T> object, Supplier<? extends T> supplier) {
    }

    /** The registry the entries go into: a Forge one, or the built-in one of a vanilla registry key. */
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<Entry<? extends T>> entries = new ArrayList<>();
    private boolean seen;

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public static <B> DeferredRegister<B> create(ResourceKey<? extends Registry<B>> key, String modid) {
        return new DeferredRegister<>(net.minecraft.core.registries.BuiltInRegistries.forKey(key), modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> supplier) {
        if (seen) throw new IllegalStateException("Cannot register new entries after registration has run");
        ResourceLocation id = new ResourceLocation(modid, name);
        RegistryObject<I> object = RegistryObject.pending(id);
        entries.add(new Entry<>(id, object, supplier));
        return object;
    }

    public void register(IEventBus bus) {
        // Any RegisterEvent runs all entries at once, while Forge's listens per registry key and
        // refuses a second bus.
        bus.addListener((RegisterEvent event) -> registerAll());
    }

    private synchronized void registerAll() {
        if (seen) return;
        seen = true;
        for (Entry<? extends T> entry : entries) add(entry);
    }

    private <I extends T> void add(Entry<I> entry) {
        I value = entry.supplier().get();
        if (registry != null) registry.register(entry.id(), value);
        // The object takes the supplied value even when registry is null, while Forge's
        // RegistryObject looks the value up in its registry.
        entry.object().set(value);
    }
}
