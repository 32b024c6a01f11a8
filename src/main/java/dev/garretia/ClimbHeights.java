package dev.garretia;

import dev.garretia.solar.SolarFrame;

/**
 * Every height the climb needs, in one place.
 */
public final class ClimbHeights {
    /** The world's build limit. */
    public static final int BUILD_LIMIT = 864;

    /** The bottom of the cloud blanket. */
    public static final int CLOUD_BASE = 620;

    /** The top of the cloud blanket. */
    public static final int CLOUD_TOP = 705;

    /** Where vanilla's clouds float; inside the blanket. */
    public static final float VANILLA_CLOUD_Y = 700f;

    /** The cloud shell's height. */
    private static final double SHELL = 680;

    /** The bottom of the puff deck. */
    private static final double PUFF_BOTTOM = 630;

    /** The height at which the player is handed over to space. */
    public static final double HANDOFF_Y = 1500;

    /** The switch-over height above the given top. */
    public static final double SWITCH_OVER_TOP = 480;

    /** The handoff's blend band. */
    public static final double BLEND_BAND = 200;

    /** The weather's blend band. */
    public static final double WEATHER_BAND = 32;

    public static final int CURVE_RATIO = 50;

    public static final double ROUND_UP_Y = 30000;

    public static double cloudBase() {
        return CLOUD_BASE;
    }

    public static double cloudTop() {
        return CLOUD_TOP;
    }

    /**
     * The shell at 680 lies inside the blanket, between CLOUD_BASE 620 and CLOUD_TOP 705.
     */
    public static double cloudShell() {
        return SHELL;
    }

    public static double puffBottom() {
        return PUFF_BOTTOM;
    }

    /** The switch-over point: the handoff height scaled by half / 12800, but at least top + 480. */
    public static double switchFor(double half, double top) {
        // The first term grows linearly with half: half 12800 gives exactly 1500, half 6400 gives
        // 750. With top 705 the floor is 1185, so half 6400 yields 1185.
        return Math.max(HANDOFF_Y * half / SolarFrame.EARTH_HALF, top + SWITCH_OVER_TOP);
    }

    private ClimbHeights() {
    }
}
