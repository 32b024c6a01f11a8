// Stand-in for Minecraft's EntityType: an entity kind, with its name and the factory that makes one.
package net.minecraft.world.entity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final ResourceLocation key;
    private final EntityFactory<T> factory;

    public EntityType(ResourceLocation key, EntityFactory<T> factory) {
        this.key = key;
        this.factory = factory;
    }

    /** getKey: the registry name of the type. */
    public static ResourceLocation m_20613_(EntityType<?> type) {
        // The key is read from a field in this stub, whereas Minecraft looks the type up in its
        // registry.
        return type.key;
    }

    /** create: a new entity of this type in the level, or null when it cannot be made. */
    public T m_20615_(Level level) {
        return factory == null ? null : factory.create(this, level);
    }

    @Override
    public String toString() {
        return key.toString();
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
