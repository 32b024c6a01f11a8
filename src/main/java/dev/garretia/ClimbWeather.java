package dev.garretia;

/**
 * The climb's weather rule: everything at or above the cloud tops is clear.
 */
public final class ClimbWeather {
    private ClimbWeather() {
    }

    /** Whether a height is at or above the cloud tops, where there is no weather. */
    public static boolean noWeatherAt(int y) {
        // Inclusive: y 705, the cloud top, is already clear.
        return y >= ClimbHeights.cloudTop();
    }
}
