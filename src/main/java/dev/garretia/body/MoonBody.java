package dev.garretia.body;

import dev.garretia.moon.MoonLand;
import dev.garretia.solar.MoonAxes;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;

/**
 * The moon: its body, and its place in the sky.
 */
public final class MoonBody
{
    /**
     * Its body.
     */
    public static final PlanetBody BODY = MoonLand.BODY;




    private MoonBody()
    {
    }

    /**
     * Where the moon is at this time of day, this many days in.
     */
    public static Pose at(double timeOfDay, double days)
    {
        return new Pose(SolarFrame.moonPos(timeOfDay, days), MoonAxes.of(timeOfDay, days));
    }

    /**
     * Where the moon is on this day time: as {@link #at(double, double)}.
     */
    public static Pose at(double dayTime)
    {
        // Days are day time over 24000, e.g. 36000 gives 1.5 days.
        return at(SolarClock.vanillaTimeOfDay(dayTime), dayTime / SolarClock.DAY);
    }
}
