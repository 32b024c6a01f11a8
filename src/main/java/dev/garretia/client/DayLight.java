package dev.garretia.client;

/**
 * Daylight, as a factor from 0 at night to 1 by day.
 *
 * <ul>
 * <li>{@link #factor}: from the time of day;</li>
 * <li>{@link #fromSunHeight}: from the sun's height;</li>
 * <li>{@link #mapGain}: the per-channel gain a map colour is drawn with.</li>
 * </ul>
 */
public final class DayLight {

    private DayLight() {}

    public static float factor(float timeOfDay) {
        // Example: 0 gives 2.5, clamped to 1; 0.25 gives 0.5; 0.5 gives -1.5, clamped to 0. It is
        // full day while the cosine is at least 0.25.
        float f = 2.0F * (float) Math.cos(timeOfDay * Math.PI * 2.0) + 0.5F;
        return Math.min(1.0F, Math.max(0.0F, f));
    }

    /** 0.5 with the sun at the horizon, 1 from a height of 0.25 up, 0 from -0.25 down. */
    public static float fromSunHeight(double height) {
        // Example: a height of 0.1 gives 0.7.
        return (float) Math.min(1, Math.max(0, 0.5 + 2.0 * height));
    }

    /** The gain at full night. */
    private static final float[] NIGHT = {0.06F, 0.07F, 0.12F};

    /** The map's gain per channel: the night gain at 0, 1 at full daylight. */
    public static float[] mapGain(float dayLevel) {
        return new float[]{
                lerp(NIGHT[0], 1.0F, dayLevel),
                lerp(NIGHT[1], 1.0F, dayLevel),
                lerp(NIGHT[2], 1.0F, dayLevel)
        };
    }

    static float lerp(float a, float b, float k) {
        return a + (b - a) * k;
    }
}
