package dev.garretia.moon;

import dev.garretia.body.Face;

import java.util.List;

/**
 * The Moon's ground: the height map draped on the cube, the maria, the
 * craters laid on top, and the polar ice. The generator and the surface
 * queries both read from here, so they agree.
 */
public final class MoonGround {

    /** how much the smooth relief of the map is stretched in height. */
    public static final double STRETCH = 4.0;

    /** lightness below which the ground counts as dark mare floor. */
    public static final double SEA = 0.45;

    /** distance past the face's edge, in blocks, over which the ground fades to the made-up uplands. */
    static final double FADE = 256;

    private final MoonMap map;

    /** the baked polar ice, loaded on first use. */
    private volatile MoonIce ice;

    public MoonGround(MoonMap map) {
        this.map = map;
    }

    /**
     * Built once and shared; volatile so a thread that sees it non-null sees it fully constructed.
     */
    private static volatile MoonGround moon;

    /** The shared ground over the Moon's map, made on first use. */
    public static MoonGround get() {
        // Read into a local so the usual path reads the volatile field once.
        MoonGround g = moon;
        if (g == null) {
            synchronized (MoonGround.class) {
                if (moon == null) {
                    moon = new MoonGround(MoonMap.get());
                }
                g = moon;
            }
        }
        return g;
    }

    public MoonMap map() {
        return map;
    }

    /**
     * Map height in blocks: the smoothed relief is stretched by {@link #STRETCH},
     * the detail above it is added back unstretched.
     */
    double mapBlocks(Face f, double a, double b) {
        double s = map.smooth(f, a, b);
        // Only the smooth part is stretched: smooth 100 m and metres 130 m give (400 + 30) /
        // 380.73 ≈ 1.13 blocks.
        return (STRETCH * s + (map.metres(f, a, b) - s)) / MoonLand.METRES_PER_BLOCK;
    }

    /**
     * Ground height before craters. Off the face the edge value fades into
     * made-up rolling uplands.
     */
    public double base(double x, double z) {
        Face f = MoonLand.BODY.faceAt(x, z);
        double a = MoonLand.acrossX(f, x);
        double b = MoonLand.acrossZ(f, z);
        // The map is read at the clamped position, so off the face this is the edge value.
        double inside = 63 + mapBlocks(f, clamp(a), clamp(b));
        double out = outside(a, b);
        if (out <= 0) {
            return inside;
        }
        // Over FADE = 256 blocks: at 128 blocks out, w = 0.5 and the result is half edge, half
        // made-up ground.
        double w = smoothstep(out / FADE);
        return inside * (1 - w) + madeUp(x, z) * w;
    }

    /** Ground height with the craters at this point pushed in. */
    public double surface(double x, double z) {
        // The crater box shrinks to the point itself.
        return base(x, z) + MoonCraters.offset(craters(x, z, x, z), x, z);
    }

    /**
     * The craters that may reach into the given box.
     */
    public List<MoonCraters.Crater> craters(double minX, double minZ, double maxX, double maxZ) {
        return MoonCraters.in(minX, minZ, maxX, maxZ, this::lightness);
    }

    /**
     * Map brightness in [0, 1]; off the face it fades to a fixed 0.62.
     */
    public double lightness(double x, double z) {
        Face f = MoonLand.BODY.faceAt(x, z);
        double a = MoonLand.acrossX(f, x);
        double b = MoonLand.acrossZ(f, z);
        // Grey 68.85 or below gives 0, 242.25 or above gives 1, and values between scale linearly.
        double l = Math.max(0, Math.min(1, (map.grey(f, clamp(a), clamp(b)) / 255.0 - 0.27) / 0.68));
        double out = outside(a, b);
        if (out <= 0) {
            return l;
        }
        double w = smoothstep(out / FADE);
        return l * (1 - w) + 0.62 * w;
    }

    /**
     * Lightness as one of nine dust shades, 0 to 8, dithered per block.
     */
    public int shade(int x, int z) {
        // Dither spans ±0.45, so it shifts at most one shade. Lightness 0.45 gives 4.1 ± 0.45, so
        // shade 3 or 4; lightness 0.5 gives 4.5 ± 0.45, so always 4.
        double dither = hash(x, z) - 0.5;
        return (int) Math.max(0, Math.min(8, Math.floor(
                lightness(x + 0.5, z + 0.5) * 8 + 0.5 + dither * 0.9)));
    }

    /** Whether the ground here is dark mare floor. */
    public boolean sea(int x, int z) {
        return lightness(x + 0.5, z + 0.5) < SEA;
    }

    /** Whether this column lies in permanently shadowed polar ground. */
    public boolean ice(int x, int z) {
        MoonIce current = ice;
        if (current == null) {
            // The same double-checked pattern as get(): ice is baked once per ground, under its
            // lock.
            synchronized (this) {
                if (ice == null) {
                    ice = MoonIce.baked(map.samples());
                }
                current = ice;
            }
        }
        return current.at(x + 0.5, z + 0.5);
    }

    /** The top solid block for a surface height, floored and held inside the generated band. */
    static int top(double surface) {
        // For example, 400.2 gives 318 and -100 gives -63. The bottom limit keeps MIN_Y below top,
        // so the floor layer is always laid.
        return Math.max(MoonGenerator.MIN_Y + 1, Math.min(318, (int) Math.floor(surface)));
    }

    /** Distance in blocks past the face's edge; zero on the face. */
    private static double outside(double a, double b) {
        // For a = 1.5 and b = 0.5 this is 3584 × 0.5 = 1792 blocks.
        return MoonLand.HALF * Math.hypot(Math.max(0, Math.abs(a) - 1), Math.max(0, Math.abs(b) - 1));
    }

    /**
     * Rolling made-up ground for beyond the map's edge.
     */
    static double madeUp(double x, double z) {
        // At most 88 ± 17, so 71 to 105.
        return 88
                + 12 * noise(x / 900, z / 900, 1)
                + 5 * noise(x / 230, z / 230, 2);
    }

    private static double clamp(double a) {
        return Math.max(-1, Math.min(1, a));
    }

    private static double smoothstep(double t) {
        t = Math.max(0, Math.min(1, t));
        return t * t * (3 - 2 * t);
    }

    /** Smooth value noise in [-1, 1). */
    static double noise(double x, double z, int salt) {
        int x0 = (int) Math.floor(x);
        int z0 = (int) Math.floor(z);
        double fx = x - x0;
        double fz = z - z0;
        fx = fx * fx * (3 - 2 * fx);
        fz = fz * fz * (3 - 2 * fz);
        // The salt shifts the cells in x, so different salts read different cells.
        double a = hash(x0 + salt * 7919, z0);
        double b = hash(x0 + 1 + salt * 7919, z0);
        double c = hash(x0 + salt * 7919, z0 + 1);
        double d = hash(x0 + 1 + salt * 7919, z0 + 1);
        // Bilinear blend of four [0, 1) cell values, mapped to [-1, 1).
        return 2 * ((a * (1 - fx) + b * fx) * (1 - fz) + (c * (1 - fx) + d * fx) * fz) - 1;
    }

    /** Cell hash in [0, 1) through the SplitMix64 finalizer. */
    static double hash(int x, int z) {
        long h = x * 0x9E3779B97F4A7C15L + z * 0xC2B2AE3D27D4EB4FL + 0x165667B19E3779F9L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        h ^= h >>> 31;
        // The top 53 bits times 2^-53 give [0, 1).
        return (h >>> 11) * 0x1.0p-53;
    }
}
