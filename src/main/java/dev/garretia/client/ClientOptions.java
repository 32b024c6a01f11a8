/*
 * Exposes four client display settings, all held in one Forge config spec. The static block
 * defines each value on a builder with its key, in-file comment and default, then builds SPEC from
 * them. Getters read the live value; each setter writes a value and then saves it, so a change
 * made in game reaches the config file at once.
 */
package dev.garretia.client;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * The client's display settings, kept in a Forge config and saved whenever one is changed.
 */
public final class ClientOptions {
    private static final ForgeConfigSpec.BooleanValue CLOUD_SHADOWS;
    private static final ForgeConfigSpec.EnumValue<PlanetSetting> PLANET_SHAPE;
    private static final ForgeConfigSpec.EnumValue<StarSetting> STARS;
    private static final ForgeConfigSpec.BooleanValue SUN_RAYS;
    public static final ForgeConfigSpec SPEC;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Defaults: cloud shadows on, cube planets, stars always shown, and sun rays on.
        CLOUD_SHADOWS = b.comment("Whether the clouds cast shadows on the ground.").define("cloudShadows", true);
        PLANET_SHAPE = b.comment("CUBE: a flat horizon and a cube far out."
                        + " SPHERE: a curved horizon and a ball far out.")
                .defineEnum("planetShape", PlanetSetting.CUBE);
        STARS = b.comment("ALWAYS: the stars of space at full strength everywhere."
                        + " AWAY_FROM_PLANETS: only once the nearest planet looks small.")
                .defineEnum("stars", StarSetting.ALWAYS);
        SUN_RAYS = b.comment("Whether the Sun has the camera's rays and lens flare.")
                .define("sunRays", true);
        // Built only after all four values are defined, so SPEC holds every one of them.
        SPEC = b.build();
    }

    private ClientOptions() {
    }

    public static boolean cloudShadows() {
        return CLOUD_SHADOWS.get();
    }

    public static PlanetSetting planetShape() {
        return PLANET_SHAPE.get();
    }

    public static StarSetting stars() {
        return STARS.get();
    }

    public static boolean sunRays() {
        return SUN_RAYS.get();
    }

    public static void setSunRays(boolean on) {
        // Set comes before save, so the saved file holds the new value; the other setters keep the
        // same order.
        SUN_RAYS.set(on);
        SUN_RAYS.save();
    }

    public static void setCloudShadows(boolean on) {
        CLOUD_SHADOWS.set(on);
        CLOUD_SHADOWS.save();
    }

    public static void setPlanetShape(PlanetSetting shape) {
        PLANET_SHAPE.set(shape);
        PLANET_SHAPE.save();
    }

    public static void setStars(StarSetting stars) {
        STARS.set(stars);
        STARS.save();
    }
}
