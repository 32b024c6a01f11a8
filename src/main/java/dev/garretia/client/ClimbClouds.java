package dev.garretia.client;

import java.lang.reflect.Method;

import net.minecraft.client.CloudStatus;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;

/**
 * Who owns the climb's sky, and in what light.
 *
 * <p>{@link #cloudHeight} moves the overworld's own cloud deck out of sight, or to a fixed height
 * while a shader pack is in use; {@link #isOverworldSky} tells whether a sky effects object is the
 * overworld's. The rest decides what light a cloud is painted with: daylight sets the base, and
 * rain and thunder darken it.
 *
 * <p>While an Iris shader pack is in use our clouds are not drawn.
 */
public final class ClimbClouds {

    /**
     * The height vanilla's cloud deck is drawn at: unchanged outside the overworld, 700 under a
     * shader pack, and otherwise NaN, so it is not drawn at all.
     */
    public static float cloudHeight(boolean overworld, boolean shaderPack, float original) {
        if (!overworld) {
            return original;
        }
        // The 700 height only comes into play under a shader pack, which is also when our own
        // clouds are switched off by active().
        return shaderPack ? 700.0F : Float.NaN;
    }

    /** Whether these sky effects are the ones of the overworld the player is in. */
    public static boolean isOverworldSky(DimensionSpecialEffects effects) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        // The level is null while no world is loaded. The effects are compared by identity, so
        // only the level's own instance counts.
        return level != null
                && level.m_46472_() == Level.f_46428_
                && level.m_104583_() == effects;
    }

    /** Whether we paint upon this sky at all: the player's cloud setting, and no shader pack. */
    public static boolean active() {
        return Minecraft.m_91087_().f_91066_.m_92174_() != CloudStatus.OFF
                && !shaderPackInUse();
    }

    /** Whether the player wants fancy clouds. */
    public static boolean fancy() {
        return Minecraft.m_91087_().f_91066_.m_92174_() == CloudStatus.FANCY;
    }

    // There is no Iris API this is linked against — the call is made by reflection, looked up once.
    private static Method shaderPackInUse;
    private static Object irisApi;
    private static boolean irisLooked;

    public static boolean shaderPackInUse() {
        if (!irisLooked) {
            // This is set before the lookup, so a failed lookup is remembered and never retried.
            irisLooked = true;
            try {
                Class<?> api = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
                irisApi = api.getMethod("getInstance").invoke(null);
                shaderPackInUse = api.getMethod("isShaderPackInUse");
            } catch (ReflectiveOperationException | LinkageError absent) {
                shaderPackInUse = null; // no Iris
            }
        }
        if (shaderPackInUse == null) return false;
        try {
            // A failing call counts as no shader pack, and it is tried again on the next call.
            return (boolean) shaderPackInUse.invoke(irisApi);
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    private ClimbClouds() {}

    /** The level's rain, interpolated over the partial tick. */
    public static float rawRain(ClientLevel level, float partial) {
        return Mth.m_14179_(partial, level.f_46437_, level.f_46438_);
    }

    /** The level's thunder, interpolated over the partial tick and scaled by {@link #rawRain}. */
    public static float rawThunder(ClientLevel level, float partial) {
        // Because thunder is multiplied by rain, thunder without rain comes out 0.
        return Mth.m_14179_(partial, level.f_46439_, level.f_46440_) * rawRain(level, partial);
    }

    /** Brightness and tint from day level and weather. */
    public static float[] colour(float dayLevel, float rain, float thunder, float vanillaShade, float thickness) {
        // Rain and thunder darken, by how much of the cloud is seen from below.
        float weather = (0.55F * rain + 0.2F * thunder) * thickness;
        float brightness = (1.0F - weather) * vanillaShade;
        // Night keeps a dim blue tint.
        return new float[]{
                brightness * DayLight.lerp(0.09F, 1.0F, dayLevel),
                brightness * DayLight.lerp(0.10F, 1.0F, dayLevel),
                brightness * DayLight.lerp(0.15F, 1.0F, dayLevel),
                1.0F
        };
    }
}
