package dev.garretia;

import java.util.Arrays;

/**
 * The cloud blanket as one function of (x, z): how much cloud hangs overhead. Pure math from a
 * 64-bit seed, so every side that holds the seed computes the same field. The field covers
 * {@code TILE} blocks and wraps beyond that.
 */
public final class CloudField {
    /** One map period, in blocks. */
    public static final double TILE = 25600;

    /** The noise wavelengths, from 6400 down to 200 blocks, and their weights. */
    private static final double[] WAVES = {6400, 3200, 1600, 800, 400, 200};
    /**
     * The weights sum to 2.55 and fields divides by that sum, so only their ratios shape the
     * coverage; the 800-block wave dominates.
     */
    private static final double[] WEIGHTS = {0.15, 0.15, 0.2, 1.0, 0.7, 0.35};
    /** The weights of the three biggest waves in the large-scale field. */
    private static final double[] LARGE = {1, 0.6, 0.4};

    /** The scale of the gathering field. */
    private static final double GATHER = 10;

    /** The domain warp's wavelength and amplitude. */
    private static final double WARP_WAVE = 8533.333333333334;
    private static final double WARP = 1800;

    /** The coverage's contrast around its mean. */
    private static final double CONTRAST = 5;

    /** The soft band around the threshold. */
    private static final double EDGE = 0.16;

    /** The wind, in blocks per second. */
    private static final double WIND_X = 2;
    private static final double WIND_Z = 0.6;

    /** The share of samples below the fair and the rainy threshold. */
    private static final double FAIR_CLEAR = 0.65;
    private static final double RAIN_CLEAR = 0.33;

    /** The core's darkening at full rain. */
    private static final double CORE_DARK = 0.45;

    /** The core's soft band, and the top's dimming at full rain. */
    private static final double CORE_SOFT = 0.3;
    private static final double TOP_DIM = 0.22;

    private final long seed;
    /** The coverage thresholds in fair weather and in full rain, sampled once from the field. */
    private final double fair;
    private final double rainy;

    public CloudField(long seed) {
        this.seed = seed;
        int grid = 64;
        double[] samples = new double[grid * grid];
        double[] wet = new double[grid * grid];
        int i = 0;
        for (int gx = 0; gx < grid; gx++) {
            for (int gz = 0; gz < grid; gz++) {
                // A 64 × 64 grid over one tile, 400 blocks apart, each sample 0.37 and 0.61 of a
                // cell in.
                double[] f = fields((gx + 0.37) * TILE / grid, (gz + 0.61) * TILE / grid);
                samples[i] = f[0];
                wet[i++] = f[0] + f[1];
            }
        }
        Arrays.sort(samples);
        Arrays.sort(wet);
        // fair is the 65th percentile: index (int) (0.65 * 4096) = 2662, so about 35% of samples
        // lie at or above it.
        this.fair = samples[(int) (FAIR_CLEAR * samples.length)];
        // rainy is the 33rd percentile of coverage plus gather, index 1351, capped at fair so the
        // threshold in densityOf never rises with rain.
        this.rainy = Math.min(fair, wet[(int) (RAIN_CLEAR * wet.length)]);
    }

    /** The coverage under a point. */
    public double coverage(double x, double z) {
        return fields(x, z)[0];
    }

    /** Both fields raw: { coverage, gathering }, without rain applied. */
    public double[] fields(double x, double z) {
        // The warp moves the sample point by up to 1800 blocks each way; salts 101 and 202 keep it
        // apart from the wave salts 0 to 5.
        double dx = x + WARP * (noise(x, z, WARP_WAVE, 101) * 2 - 1);
        double dz = z + WARP * (noise(x, z, WARP_WAVE, 202) * 2 - 1);
        double sum = 0, norm = 0, large = 0, largeNorm = 0;
        for (int i = 0; i < WAVES.length; i++) {
            double v = noise(dx, dz, WAVES[i], i);
            sum += WEIGHTS[i] * v;
            norm += WEIGHTS[i];
            if (i < LARGE.length) {
                large += LARGE[i] * v;
                largeNorm += LARGE[i];
            }
        }
        // Coverage is not clamped: a weighted mean of 0.6 gives 1.0, 0.4 gives 0.0. Gather is 0
        // below a large-scale mean of 0.5; 0.55 gives 0.5.
        return new double[]{0.5 + CONTRAST * (sum / norm - 0.5),
                GATHER * Math.max(0, large / largeNorm - 0.5)};
    }

    /** The softened density under a point, rain in [0, 1]. */
    public double density(double x, double z, double rain) {
        double[] f = fields(x, z);
        return densityOf(f[0], f[1], rain);
    }

    /**
     * The rule from both fields: smoothstep(t - E, t + E, coverage + rain * gather),
     * t = fair + (rainy - fair) * rain.
     */
    public double densityOf(double coverage, double gather, double rain) {
        double r = Math.min(1, Math.max(0, rain));
        double t = fair + (rainy - fair) * r;
        // Density is 0.5 exactly at the threshold t, 0 below t - 0.16 and 1 above t + 0.16.
        return smooth(t - EDGE, t + EDGE, coverage + r * gather);
    }

    /** The rain darkening at a point. */
    public double rainShade(double x, double z, double rain) {
        return shadeOf(coverage(x, z), rain);
    }

    /** The rule from the coverage: 1 - 0.45 * rain * smoothstep(fair - s, fair + s, coverage). */
    public double shadeOf(double coverage, double rain) {
        double core = smooth(fair - CORE_SOFT, fair + CORE_SOFT, coverage);
        return 1 - CORE_DARK * Math.min(1, Math.max(0, rain)) * core;
    }

    /** The top's dimming at a point. */
    public double topShade(double x, double z, double rain) {
        return topShadeOf(coverage(x, z), rain);
    }

    /** The rule from the coverage: dims where the core is weak. */
    public double topShadeOf(double coverage, double rain) {
        double core = smooth(fair - CORE_SOFT, fair + CORE_SOFT, coverage);
        return 1 - TOP_DIM * Math.min(1, Math.max(0, rain)) * (1 - core);
    }

    /** A smooth step over 30 blocks either side of the camera's height. */
    public static double fromBelow(double heightAboveCamera) {
        return smooth(-30, 30, heightAboveCamera);
    }

    /**
     * Whether the cloud hangs over (x, z): the wind is subtracted before sampling, and the rain
     * is rounded to steps of 1/20.
     */
    public boolean overhead(double x, double z, long gameTime, double rain) {
        double[] wind = wind(gameTime);
        // Rain 0.37 rounds to 0.35; the cloud counts as overhead once density reaches 0.5.
        return density(x - wind[0], z - wind[1], Math.round(rain * 20) / 20.0) >= 0.5;
    }

    /** The wind's displacement in blocks since game time 0. */
    public static double[] wind(long gameTime) {
        // At 20 ticks a second, 1200 ticks move the field 120 blocks in x and 36 in z.
        double seconds = gameTime / 20.0;
        return new double[]{WIND_X * seconds, WIND_Z * seconds};
    }

    /** Value noise that wraps every TILE blocks. */
    private double noise(double x, double z, double wave, int salt) {
        // Every wavelength divides TILE: 6400 gives 4 cells, 200 gives 128, and the warp's 8533.33
        // rounds to 3, so the noise repeats each TILE.
        int cells = (int) Math.round(TILE / wave);
        double fx = x / wave;
        double fz = z / wave;
        int ix = (int) Math.floor(fx);
        int iz = (int) Math.floor(fz);
        double tx = fade(fx - ix);
        double tz = fade(fz - iz);
        double top = lerp(hash(ix, iz, cells, salt), hash(ix + 1, iz, cells, salt), tx);
        double bottom = lerp(hash(ix, iz + 1, cells, salt), hash(ix + 1, iz + 1, cells, salt), tx);
        return lerp(top, bottom, tz);
    }

    private double hash(int x, int z, int cells, int salt) {
        long h = seed;
        // floorMod maps negative cells into [0, cells): cell -1 hashes like cell cells - 1, which
        // joins the tile's edges.
        h ^= Math.floorMod(x, cells) * 0x9E3779B97F4A7C15L;
        h ^= Math.floorMod(z, cells) * 0xC2B2AE3D27D4EB4FL;
        h ^= (long) salt * 1609587929392839161L;
        h = (h ^ (h >>> 31)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 29)) * 0x94D049BB133111EBL;
        h ^= h >>> 32;
        // The top 53 bits over 2^53 give a value in [0, 1).
        return (h >>> 11) / (double) (1L << 53);
    }

    private static double fade(double t) {
        return t * t * t * (t * (t * 6 - 15) + 10);
    }

    private static double lerp(double a, double b, double t) {
        return a + (b - a) * t;
    }

    private static double smooth(double from, double to, double x) {
        double t = Math.min(1, Math.max(0, (x - from) / (to - from)));
        return t * t * (3 - 2 * t);
    }
}
