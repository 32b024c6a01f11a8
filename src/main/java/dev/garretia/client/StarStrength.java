package dev.garretia.client;

/**
 * The star dome's brightness from the view and the chosen sky, as one rule.
 *
 * <p>In space the stars grow in as the planet's apparent size shrinks from {@code START_DEG} to
 * {@code FULL_DEG}. On the ground they follow the night, rain and the height fade. Strength eases
 * over time, so a change eases instead of popping the dome in.</p>
 */
public final class StarStrength {
    private static final double START_DEG = 60.0;
    private static final double FULL_DEG = 15.0;
    private static final double EASE_SECONDS = 0.7;
    /** Below this gap the eased value snaps to the target. */
    private static final float SNAP = 0.002f;

    private StarStrength() {
    }

    public static float target(StarSetting setting, boolean inSpace, double y, double away,
                               double half, float night, float wetting) {
        if (inSpace) {
            if (setting == StarSetting.ALWAYS) {
                return 1.0f;
            }
            // The planet's apparent width in degrees, smoothstepped between the two limits
            double angle = Math.toDegrees(2.0 * Math.atan(half / Math.max(away, 1.0e-6)));
            double e = Math.min(1.0, Math.max(0.0, (angle - FULL_DEG) / (START_DEG - FULL_DEG)));
            return (float) (1.0 - e * e * (3.0 - 2.0 * e));
        }
        // Rain dims the stars, and less so where SkyFade over 620..705 rises.
        float base = night * (1.0f - wetting * (1.0f - SkyFade.factor(y, 620.0, 705.0)));
        float switchIn = SkyFade.factor(y, 864.0, 1500.0);
        // With ALWAYS the height fade can only add stars. Otherwise it fades them out.
        return setting == StarSetting.ALWAYS ? Math.max(base, switchIn) : base * (1.0f - switchIn);
    }

    /**
     * How much starlight remains with the sun in the sky: with stars away from planets only, the
     * stars dim while the sun is near the view, in proportion to how much of it is shown.
     */
    public static float sunLeaves(StarSetting setting, double viewToSun, double spanned) {
        if (setting != StarSetting.AWAY_FROM_PLANETS) {
            return 1.0f;
        }
        // 25..65 deg from the view lets the sun's effect fade out
        double away = Math.max(0.0, Math.min(1.0, (Math.toDegrees(viewToSun) - 25.0) / 40.0));
        // Inverted, so the value is 1 within 25 degrees of the sun.
        away = 1.0 - away * away * (3.0 - 2.0 * away);
        return (float) (1.0 - away * Math.max(0.0, Math.min(1.0, spanned)));
    }

    /**
     * The night curve for a time of day.
     */
    public static float night(float timeOfDay) {
        // Time 0 gives 1 - 2.25, clamped to 0. Time 0.5 gives 2.75, clamped to 1.
        float n = 1.0f - ((float) Math.cos(timeOfDay * 2.0f * Math.PI) * 2.0f + 0.25f);
        n = Math.min(1.0f, Math.max(0.0f, n));
        return n * n;
    }

    /** One frame's step of first-order easing; {@code seconds} is the frame time. */
    public static float ease(float current, float target, float seconds) {
        // A frame time of 0.7 s closes 1 - e^-1 ≈ 63% of the gap.
        float next = current + (target - current) * (float) (1.0 - Math.exp(-seconds / EASE_SECONDS));
        return Math.abs(target - next) < SNAP ? target : next;
    }

    /**
     * The landing transition: a smoothstep from 0 to 1 over 1.5 seconds.
     */
    public static float landed(double seconds) {
        double t = Math.min(1.0, Math.max(0.0, seconds / 1.5));
        return (float) (t * t * (3.0 - 2.0 * t));
    }
}
