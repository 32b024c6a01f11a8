package dev.garretia.solar;

import dev.garretia.body.Face;

/**
 * One turning of the world, watched from each side of the planet: every side's clock
 * is the world clock read {@code offsetDays(side)} later, and the poles keep a fixed
 * time of day.
 */
public final class SolarClock {

    /** Ticks in a day, every level's and every side's alike. */
    public static final long DAY = 24000;

    /** The fixed time of day at the poles. */
    public static final double POLE_TIME = 0.25;

    private SolarClock() {}

    /** How many days later a side's clock reads than the world clock. */
    public static double offsetDays(Face side) {
        return switch (side) {
            // The poles and TOP keep offset 0; the poles' clock is fixed elsewhere.
            case EAST -> 0.25;
            case BOTTOM -> 0.5;
            case WEST -> -0.25;
            default -> 0.0;
        };
    }

    /** Whether the side is one of the poles. */
    public static boolean isPole(Face side) {
        return side == Face.NORTH || side == Face.SOUTH;
    }

    /** The world day time as read on a side's clock. */
    public static long localDayTime(long dayTime, Face side) {
        // For example, EAST adds 6000 ticks and BOTTOM 12000.
        return dayTime + Math.round(offsetDays(side) * DAY);
    }

    /** The overworld's time of day for a day time, {@code [0, 1)} with noon at 0. */
    public static double vanillaTimeOfDay(long dayTime) {
        return vanillaTimeOfDay((double) dayTime);
    }

    public static double vanillaTimeOfDay(double dayTime) {
        // The quarter-day shift puts time 0 at tick 6000. The result matches d at 0 and 0.5: tick
        // 18000 gives 0.5.
        double d = frac(dayTime / DAY - 0.25);
        double e = 0.5 - Math.cos(d * Math.PI) / 2;
        return (d * 2 + e) / 3;
    }

    /** A side's time of day: the fixed pole time at the poles, the shifted overworld time elsewhere. */
    public static double timeOfDay(long dayTime, Face side) {
        if (isPole(side)) return POLE_TIME;
        return frac(vanillaTimeOfDay(dayTime) + offsetDays(side));
    }

    /** The moon phase on a side's clock: floorMod(floorDiv(local day time, DAY), 8). */
    public static int moonPhase(long dayTime, Face side) {
        // floorMod keeps the phase in 0..7 even for a negative local time.
        return (int) Math.floorMod(
                Math.floorDiv(localDayTime(dayTime, side), DAY), 8L);
    }

    static double frac(double x) {
        // The result is always in [0, 1), even for negatives: frac(−0.25) is 0.75.
        return x - Math.floor(x);
    }
}
