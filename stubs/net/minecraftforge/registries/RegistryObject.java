// Stand-in for Forge's RegistryObject: a registry entry that answers once registration has run.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private volatile T value;

    private RegistryObject(ResourceLocation id, T value) {
        this.id = id;
        this.value = value;
    }

    /** An entry still to be filled by its DeferredRegister. */
    static <T> RegistryObject<T> pending(ResourceLocation id) {
        return new RegistryObject<>(id, null);
    }

    /** An entry the host itself has already registered. */
    public static <T> RegistryObject<T> of(ResourceLocation id, T value) {
        return new RegistryObject<>(id, value);
    }

    void set(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        T v = value;
        if (v == null) throw new NullPointerException("Registry Object not present: " + id);
        return v;
    }
}
