package dev.garretia.client;

import org.joml.Vector3dc;

/**
 * The night sky as data — deterministic for a given seed.
 *
 * <p>Two populations: about half the stars cluster into the Milky Way plane, denser towards its
 * centre, the rest are spread evenly over the dome. Brightness follows a power law (mostly faint,
 * a handful bright) and maps to a {@code size} for the point sprites, plus a colour tint.</p>
 */
public final class StarField {
    public static final int COUNT = 45_000;
    public static final int SEED = 7331;
    /** Brightness of the faintest stars before the power law. */
    private static final double B_MIN = 0.035;
    /** How strongly the tints colour a star. */
    private static final double SATURATION = 0.55;
    /** Share of stars placed in the Milky Way band. */
    private static final double BAND_SHARE = 0.5;
    /** Star tints: red, green, blue and the chance of each. */
    private static final double[][] TINTS = {{0.66, 0.76, 1.0, 0.14}, {1.0, 1.0, 1.0, 0.44}, {1.0, 0.95, 0.84, 0.2},
            {1.0, 0.8, 0.58, 0.16}, {1.0, 0.62, 0.48, 0.06}};

    /** Angular size, in degrees, of one unit of star {@code size}. */
    public static final double DEGREES_PER_PIXEL = 0.10;
    /** Smallest and largest sprite shown on screen, in pixels; brightness makes up the difference. */
    private static final double MIN_PX = 2.0;
    private static final double MAX_PX = 8.0;

    /** One star: unit direction, sprite {@code size}, and its colour. */
    public record Star(float x, float y, float z, float size, float r, float g, float b) {
    }

    private StarField() {
    }

    public record Drawn(float degrees, float brightness) {}

    public static Drawn drawn(float size, double pixelsPerDegree) {
        // Sprites are clamped to 2..8 px, and brightness is the area ratio. For example, size 1 at
        // 10 px per degree gives px 1, shown 2, brightness 0.25 and 0.2 degrees.
        double px = size * DEGREES_PER_PIXEL * pixelsPerDegree;
        double shown = Math.min(MAX_PX, Math.max(MIN_PX, px));
        return new Drawn((float) (shown / pixelsPerDegree), (float) Math.min(1.0, px / shown * (px / shown)));
    }

    public static Star[] generate(int count, int seed) {
        Random r = new Random(seed);
        Vector3dc n = MilkyWay.GALAXY_POLE;
        Vector3dc c = MilkyWay.GALAXY_CENTRE;
        Vector3dc b = MilkyWay.GALAXY_B;
        Star[] stars = new Star[count];
        for (int i = 0; i < count; i++) {
            double x;
            double y;
            double z;
            if (r.next() < BAND_SHARE) {
                // in the band: longitude around the galaxy, thicker near its centre
                double lon = r.next() < 0.45 ? r.gauss() * 0.9 : (r.next() * 2.0 - 1.0) * Math.PI;
                // The band is thicker within 0.6 rad of the centre.
                double lat = r.gauss() * (Math.abs(lon) < 0.6 ? 0.17 : 0.09);
                double cl = Math.cos(lat);
                double sl = Math.sin(lat);
                double co = Math.cos(lon);
                double so = Math.sin(lon);
                x = cl * (co * c.x() + so * b.x()) + sl * n.x();
                y = cl * (co * c.y() + so * b.y()) + sl * n.y();
                z = cl * (co * c.z() + so * b.z()) + sl * n.z();
            } else {
                // uniform over the sphere
                double zz = r.next() * 2.0 - 1.0;
                double ph = r.next() * 2.0 * Math.PI;
                double rr = Math.sqrt(1.0 - zz * zz);
                x = rr * Math.cos(ph);
                y = zz;
                z = rr * Math.sin(ph);
            }
            double len = Math.sqrt(x * x + y * y + z * z);
            // The 1e-09 keeps pow away from zero. A draw near 1 gives about 0.035, small draws
            // give bright stars, and the result is capped at 1.
            double bright = Math.min(1.0, B_MIN * Math.pow(r.next() + 1e-09, -0.67));
            double shown = Math.pow(bright, 0.75);
            // Size runs from 1 to 3.4.
            double size = 1.0 + 2.4 * Math.pow(bright, 1.3);
            double pick = r.next();
            // The chances sum to 1. White is the fallback if rounding leaves pick past the last
            // one.
            double[] tint = TINTS[1];
            for (double[] t : TINTS) {
                if (pick < t[3]) {
                    tint = t;
                    break;
                }
                pick -= t[3];
            }
            stars[i] = new Star((float) (x / len), (float) (y / len), (float) (z / len), (float) size,
                    (float) ((1.0 + (tint[0] - 1.0) * SATURATION) * shown),
                    (float) ((1.0 + (tint[1] - 1.0) * SATURATION) * shown),
                    (float) ((1.0 + (tint[2] - 1.0) * SATURATION) * shown));
        }
        return stars;
    }

    // Small seeded hash stream -> deterministic numbers in [0,1). Same seed -> same sky.
    static final class Random {
        private int state;

        Random(int seed) {
            this.state = seed;
        }

        double next() {
            // int overflow wraps, and the mix relies on that. The masked value divided by 2^32
            // stays within [0, 1).
            state += 0x6D2B79F5;
            int t = (state ^ (state >>> 15)) * (1 | state);
            t = (t + (t ^ (t >>> 7)) * (61 | t)) ^ t;
            return ((t ^ (t >>> 14)) & 0xFFFFFFFFL) / 4294967296.0;
        }

        /** One standard-normal sample (Box-Muller). */
        double gauss() {
            // The 1e-12 keeps log away from zero. Each sample uses up two numbers.
            double radius = Math.sqrt(-2.0 * Math.log(next() + 1e-12));
            return radius * Math.cos(2.0 * Math.PI * next());
        }
    }
}
