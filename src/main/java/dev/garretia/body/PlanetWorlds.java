package dev.garretia.body;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/**
 * The dimension each world is, and the world each dimension is.
 */
public final class PlanetWorlds
{
    private static final Map<Planet, ResourceKey<Level>> LEVELS = new HashMap<>();
    private static final Map<ResourceKey<Level>, Planet> PLANETS = new HashMap<>();

    /**
     * This runs once on class load, so Planets.ALL must already be filled by then.
     */
    static
    {
        for (Planet planet : Planets.ALL)
        {
            // Earth is the overworld; every other world is a dimension of
            // this mod, named after it.
            ResourceKey<Level> key = planet ==  Planets.EARTH
                ? Level.f_46428_
                : ResourceKey.m_135785_(
                    Registries.f_256858_,
                    new ResourceLocation("garretia",  planet.name())
                );

            LEVELS.put(planet, key);
            PLANETS.put(key, planet);
        }
    }

    private PlanetWorlds()
    {
    }

    /**
     * The dimension a world lives in.
     */
    public static ResourceKey<Level> level(Planet planet)
    {
        // This is null for a planet not in Planets.ALL.
        return LEVELS.get(planet);
    }

    /**
     * The world this dimension is, if it is one.
     */
    @Nullable
    public static Planet of(ResourceKey<Level> level)
    {
        return PLANETS.get(level);
    }
}
