package dev.garretia.body;

import dev.garretia.solar.SolarClock;

import javax.annotation.Nullable;

/**
 * One of the bodies a world can be made of.
 *
 * @param name      The world's name, which also names its dimension.
 * @param fixedBody Its own body, or null to ride Earth's.
 * @param motion    How its body is carried about.
 * @param gravity   How strongly it pulls, as a multiple of Earth's.
 * @param switchY   The height at which the view of this world changes to
 *                  space.
 * @param air       Whether this world has air.
 */
public record Planet(String name, @Nullable PlanetBody fixedBody, Motion motion, double gravity,
                     int dhRatio, double switchY, double roundUpY, boolean air)
{
    /**
     * How a planet's body is carried about.
     */
    public interface Motion
    {
        /**
         * STILL is compared by identity in at and moves. An equivalent lambda counts as moving.
         */
        Motion STILL = (timeOfDay,  days) -> Pose.STILL;

        /**
         * Where the body is at this time of day, this many days in.
         */
        Pose at(double timeOfDay, double days);
    }

    /**
     * The body this world rides - its own, or else Earth's.
     */
    public PlanetBody body(PlanetBody earth)
    {
        // Planets with no body of their own all share whatever Earth body is passed in.
        return fixedBody != null
            ? fixedBody
            : earth;
    }

    /**
     * Where its body is on this day time.
     */
    public Pose at(double dayTime)
    {
        // For example, day time 48000 is two days in.
        return motion ==  Motion.STILL
            ? Pose.STILL
            : motion.at(SolarClock.vanillaTimeOfDay(dayTime), dayTime / SolarClock.DAY);
    }

    /**
     * Whether it moves at all.
     */
    public boolean moves()
    {
        return motion !=  Motion.STILL;
    }
}
