package dev.garretia.client;

import dev.garretia.ClimbHeights;

import javax.annotation.Nullable;

/**
 * What the sky wears as the player climbs: a haze near the horizon, a blue
 * band above it, and darkness overhead as the atmosphere is left behind.
 *
 * <p>All of it is one RGBA overlay, worked out from the view angle and the
 * height.
 */
public final class Atmosphere {

    /** Degrees to radians. */
    private static final double DEG = Math.PI / 180;

    /**
     * These colours are RGB only. Alpha is given when each layer is laid over.
     */
    private static final float[] HAZE_DAY = {0.95f, 0.96f, 1.0f};
    private static final float[] HAZE_NIGHT = {0.08f, 0.10f, 0.16f};
    private static final float[] BLUE_DAY = {0.30f, 0.55f, 1.0f};
    private static final float[] BLUE_NIGHT = {0.03f, 0.05f, 0.12f};

    /** Where the band reaches its full strength. */
    private static final double BANDS_FULL = 818;
    /** Where the overhead darkening begins. */
    private static final double FADE_START = 864;
    /**
     * Below this height the band narrows with the overhead fade. Above it, the band shrinks with
     * the square root of height.
     */
    private static final double SWITCH = 1500.0;

    private Atmosphere() {}

    /**
     * How strong the haze and blue bands are: eases in from the cloud top to
     * {@link #BANDS_FULL}.
     */
    static double strength(double h) {
        return smooth(ClimbHeights.cloudTop(), BANDS_FULL, h);
    }

    /** How far the overhead darkening has come, from {@link #FADE_START} to {@link #SWITCH}. */
    static double overhead(double h) {
        return SkyFade.factor(h, FADE_START, SWITCH);
    }

    /**
     * The band's width in radians: narrowing with {@link #overhead} up to
     * {@link #SWITCH}, and beyond it shrinking with the square root of
     * height, never below a quarter of a degree.
     */
    public static double bandWidth(double h) {
        if (h <= SWITCH) {
            // 5 degrees with no darkening, 1.2 degrees at full darkening.
            return lerp(5, 1.2, overhead(h)) * DEG;
        }
        // At 6000 this gives 1.2 * 0.5 = 0.6 degrees. The 0.25 floor is reached at 34560.
        return Math.max(0.25, 1.2 * Math.sqrt(SWITCH / h)) * DEG;
    }

    /** The haze colour for the given daylight. */
    public static float[] haze(float daylight) {
        return mix(HAZE_NIGHT, HAZE_DAY, daylight);
    }

    /**
     * The sky's look at one angle and height: darkness, blue band, and haze,
     * laid over each other in that order.
     *
     * @param sunrise RGBA of the sunrise colour to tint the haze with, or {@code null}
     * @return RGBA, ready to draw over the sky
     */
    public static float[] overlay(double a, double h, float daylight, @Nullable float[] sunrise) {
        double s = strength(h);
        double w = bandWidth(h);
        float[] out = {0, 0, 0, 0};
        // The darkness goes first, so the band and the haze lie over it.
        over(out, new float[]{0, 0, 0}, darkness(a, h));
        // The blue band sits a little above the haze.
        over(out, mix(BLUE_NIGHT, BLUE_DAY, daylight), 0.7 * s * gauss((a - 1.6 * w) / w));
        float[] hazeColour = haze(daylight);
        // The sunrise tints the haze by its own alpha.
        if (sunrise != null) hazeColour = mix(hazeColour, new float[]{sunrise[0], sunrise[1], sunrise[2]}, sunrise[3] * 0.6f);
        // The haze is centred on the horizon, at a = 0.
        over(out, hazeColour, 0.85 * s * gauss(a / w));
        return out;
    }

    /** How opaque the darkness is at an angle from the horizon. */
    public static double darkness(double a, double h) {
        double o = overhead(h);
        double w = bandWidth(h);
        double top = 2.6 * w;
        double spread = lerp(60, 4, o) * DEG;
        // The darkness starts 2.6 band widths up, above the blue band's peak. It spreads over 60
        // degrees with no fade, narrowing to 4 degrees at full fade.
        return o * smooth(top, top + spread, a);
    }

    /** Alpha-composite {@code rgb} at opacity {@code alpha} over {@code out}, which carries its own alpha. */
    private static void over(float[] out, float[] rgb, double alpha) {
        float a = (float) Math.max(0, Math.min(1, alpha));
        // The over operator. A total of 0 means both layers are clear, so the colour is left
        // alone.
        float total = a + out[3] * (1 - a);
        if (total <= 0) return;
        // Colours are kept unpremultiplied: each is weighted by its alpha, then divided by the
        // total.
        for (int i = 0; i < 3; i++) out[i] = (rgb[i] * a + out[i] * out[3] * (1 - a)) / total;
        out[3] = total;
    }

    private static double gauss(double x) {
        return Math.exp(-x * x);
    }

    /** Smoothstep from 0 at {@code from} to 1 at {@code to}. */
    static double smooth(double from, double to, double height) {
        // from must differ from to.
        double t = Math.min(1, Math.max(0, (height - from) / (to - from)));
        return t * t * (3 - 2 * t);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static float[] mix(float[] a, float[] b, float t) {
        return new float[]{a[0] + (b[0] - a[0]) * t, a[1] + (b[1] - a[1]) * t, a[2] + (b[2] - a[2]) * t};
    }
}
