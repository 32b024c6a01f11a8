package dev.garretia.client;

/** The sky as a pure function: which colour a viewing direction sees at a
 *  given sun and atmosphere. No GL state in here. */
public final class SkyColours {
    private SkyColours() {}

    /** Night sky: zenith and horizon. */
    private static final double[] NIGHT_ZENITH = {0.012, 0.016, 0.030};
    private static final double[] NIGHT_HORIZON = {0.030, 0.040, 0.065};

    /** Day counterparts. */
    private static final double[] DAY_ZENITH = {0.28, 0.48, 0.94};
    private static final double[] DAY_HORIZON = {0.70, 0.82, 1.00};

    private static final double[] PINK_ZENITH = {0.17, 0.24, 0.50};
    private static final double[] PINK_HORIZON = {0.30, 0.22, 0.48};
    private static final double[] SUN_BELT = {0.86, 0.60, 0.62};
    private static final double[] PINK_SUN_BELT = {0.96, 0.56, 0.70};

    private static final double[] WARM_SUN_BELT = {1.00, 0.56, 0.20};
    private static final double[] PINK_CORONA = {1.00, 0.45, 0.42};
    private static final double[] TOWARD_SUN_LOW = {1.00, 0.42, 0.14};
    private static final double[] SHADOW_BELT = {0.30, 0.36, 0.52};
    private static final double[] GLOW_DAY_LOW = {1.00, 0.55, 0.50};
    private static final double[] GLOW_PINK = {1.00, 0.62, 0.28};
    private static final double[] GLOW_DAY = {1.00, 0.96, 0.88};

    /** How much green and blue the sun tint loses when the sun is low. */
    private static final double TINT_GB = 0.47;
    private static final double TINT_B = 0.78;

    /** Night sky as a pure function of direction: no sun, no haze, no glow. */
    public static double[] night(double dx, double dy, double dz) {
        // Only directions above the horizon matter. k is 1 at or below the horizon and 0 at the
        // zenith; at dy 0.5 it is 0.125, which keeps the horizon colour to a low band.
        double k = Math.pow(1.0 - Math.max(dy, 0.0), 3.0);
        return mix(NIGHT_ZENITH, NIGHT_HORIZON, k);
    }

    /** Whole-sky colour for a unit direction, given the unit sun direction
     *  (its y is the elevation sine) and the two atmosphere factors, in 0..1. */
    public static double[] day(double dx, double dy, double dz, double[] sun,
            double pink, double dust) {
        double se = sun[1];
        double h = Math.max(dy, 0.0);
        double k = Math.pow(1.0 - h, 3.0);
        // The day weight ramps while the sun sine goes from -0.12 to 0.12.
        double day = smooth(-0.12, 0.12, se);
        double low = lowSky(se);
        double toward = towardSun(dx, dz, sun);
        // Full 3D cosine to the sun. Only the glow uses it; the horizontal colouring uses toward.
        double cosA = dx * sun[0] + dy * sun[1] + dz * sun[2];

        double[] zen = mix(NIGHT_ZENITH, DAY_ZENITH, day);
        double[] hor = mix(NIGHT_HORIZON, DAY_HORIZON, day);
        // The low sun tints the zenith by at most 75%.
        zen = mix(zen, mix(PINK_ZENITH, PINK_HORIZON, pink), low * 0.75);

        double[] warm = mix(mix(WARM_SUN_BELT, PINK_CORONA, pink), TOWARD_SUN_LOW, dust * 0.5);
        double[] belt = mix(SUN_BELT, PINK_SUN_BELT, pink);
        // Warm colours take over only on the sun-facing side, as toward goes from 0.30 to 0.85.
        double[] lowHor = mix(belt, warm, smooth(0.30, 0.85, toward));
        // near the horizon, the side away from the sun darkens once the sun
        // has set
        double shade = (1.0 - smooth(0.0, 0.07, h)) * (1.0 - toward)
                * (1.0 - smooth(-0.08, 0.03, se));
        lowHor = mix(lowHor, SHADOW_BELT, shade);

        double[] c = mix(zen, mix(hor, lowHor, low), k);
        // An extra band of the low-horizon colour hugs the horizon. At h 0.25 its weight is e^-2,
        // about 0.135 of low * 0.6.
        c = mix(c, lowHor, low * Math.exp(-h * 8.0) * 0.6);

        double[] glow = mix(GLOW_DAY, mix(GLOW_PINK, GLOW_DAY_LOW, pink), low);
        double up = Math.max(cosA, 0.0);
        // Three lobes: exponent 600 for the disc, 40 for the halo and 6 for a broad wash. The
        // result is added, not mixed, so channels can exceed 1.
        double g = (Math.pow(up, 600.0) * 0.9 + Math.pow(up, 40.0) * 0.38
                + Math.pow(up, 6.0) * (0.10 + 0.20 * low))
                * smooth(-0.12, 0.0, se);
        return new double[] {c[0] + glow[0] * g, c[1] + glow[1] * g, c[2] + glow[2] * g};
    }

    /** Sky colour at the horizon in a horizontal direction, blended from
     *  night to day by light. */
    public static double[] horizon(double dx, double dz, double[] sun,
            double pink, double dust, double light) {
        // The floor avoids division by zero, so a vertical direction becomes (0, 0) and gets the
        // vertical-direction value in towardSun.
        double len = Math.max(1e-9, Math.hypot(dx, dz));
        double x = dx / len;
        double z = dz / len;
        return mix(night(x, 0, z), day(x, 0, z, sun, pink, dust), light);
    }

    /** Weight of the low-sun colours by the sun's elevation sine, peaking
     *  while the sun is near the horizon. */
    public static double lowSky(double sunSine) {
        // Zero once the sun sine is below -0.17 or above 0.34.
        return (1.0 - smooth(0.04, 0.34, sunSine)) * smooth(-0.17, -0.03, sunSine);
    }

    /** Low-sun weight by the sun's elevation in degrees. */
    public static double lowSun(double elevationDeg) {
        // Same shape in degrees: zero below -8° and above 22°.
        return (1.0 - smooth(3, 22, elevationDeg)) * smooth(-8, -1, elevationDeg);
    }

    /** Terrain tint as a vertex-colour multiplier (r, g, b). */
    public static float[] sunTint(double elevationDeg, double pink) {
        // t is 1 at -1° and below and 0 at 25° and above. At t 1 the tint is (1, 0.53 - 0.05 *
        // pink, 0.22).
        double t = 1.0 - smooth(-1, 25, elevationDeg);
        return new float[] {
                1f,
                (float) (1.0 - t * TINT_GB - 0.05 * t * pink),
                (float) (1.0 - t * TINT_B),
        };
    }

    /** How bright an in-world sun disc reads at this shown size and altitude,
     *  in 0..1, dimmed toward the horizon; eclipses use a steeper curve. */
    public static float glare(double shown, double elevationDeg, boolean eclipse) {
        // The smaller exponent lifts small discs more: shown 0.1 gives about 0.45 normally and
        // about 0.2 for an eclipse. Brightness keeps a floor of 0.4 at the horizon.
        return (float) (Math.pow(Math.max(0, Math.min(1, shown)), eclipse ? 0.7 : 0.35)
                * (0.4 + 0.6 * smooth(0, 20, elevationDeg)));
    }

    /** 0 opposite the sun, 1 toward it, on the horizontal; 0.5 when either
     *  direction is vertical. */
    private static double towardSun(double dx, double dz, double[] sun) {
        double len = Math.hypot(dx, dz);
        double sunLen = Math.hypot(sun[0], sun[2]);
        if (len < 1e-9 || sunLen < 1e-9) return 0.5;
        // Cosine of the horizontal angle, mapped from -1..1 to 0..1.
        return (dx * sun[0] + dz * sun[2]) / (len * sunLen) * 0.5 + 0.5;
    }

    static double smooth(double from, double to, double x) {
        // Needs from < to. x is clamped into the range, then smoothstep is applied.
        double t = Math.max(0, Math.min(1, (x - from) / (to - from)));
        return t * t * (3 - 2 * t);
    }

    private static double[] mix(double[] from, double[] to, double t) {
        // t is not clamped, so values outside 0..1 extrapolate past the end colours.
        return new double[] {
                from[0] + (to[0] - from[0]) * t,
                from[1] + (to[1] - from[1]) * t,
                from[2] + (to[2] - from[2]) * t,
        };
    }
}
