package dev.garretia.solar;

import dev.garretia.moon.MoonLand;

import org.joml.Vector3d;

/**
 * Time of day on the moon, read off where the sun stands in the moon's frame.
 */
public final class MoonClock {

    private MoonClock() {}

    /** The time of day on the moon's side facing Earth, from where the sun sits there. */
    public static double nearSideTimeOfDay(double dayTime) {
        // days is fractional, not a day count.
        double days = dayTime / SolarClock.DAY;
        // This follows the overworld's eased time of day rather than a linear one.
        Vector3d sun = MoonAxes.sunSeen(SolarClock.vanillaTimeOfDay(dayTime), days);
        /* the sun's bearing round the moon's z axis, as a fraction of a turn */
        return SolarClock.frac(Math.atan2(-sun.x, sun.y) / (2 * Math.PI));
    }

    /** The time shift a spot on the moon keeps, from its direction on the moon. */
    public static SideTime.Shift at(double x, double z) {
        return SpotSky.shift(MoonLand.direction(x, z));
    }
}
