package dev.garretia.moon;

import dev.garretia.body.Face;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.nio.file.Path;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Which polar Moon ground holds year-round ice: every sample whose horizon the
 * sun never clears. It is measured from the height map, written out as images,
 * and read back from those baked images at run time.
 */
final class MoonIce {

    /** how far from the pole, in degrees, ice is looked for. */
    static final double REACH_DEGREES = 20;

    /**
     * Sun directions tried around the sky.
     */
    private static final int TURNS = 36;

    /**
     * How far, in blocks, the horizon is searched.
     */
    private static final double REACH_BLOCKS = 600;
    /**
     * Angular radius of the sun's disc.
     */
    private static final double SUN_RADIUS = Math.toRadians(0.27);
    /**
     * The two faces that can hold ice.
     */
    private static final Face[] POLES = {Face.NORTH, Face.SOUTH};

    /**
     * Samples on a face's side.
     */
    private final int n;
    /**
     * Blocks between neighbouring samples.
     */
    private final double step;
    /**
     * Per pole, 1 where the ground never sees the sun.
     */
    private final float[][] dark = new float[2][];
    /**
     * First sample index of the span around the pole.
     */
    private final int lo;
    /**
     * Last sample index of the span around the pole.
     */
    private final int hi;

    /**
     * Measures both poles from the height map, so it is slow; run time uses baked() instead.
     */
    MoonIce(MoonGround ground) {
        this(ground.map().samples());
        dark[0] = measure(ground, Face.NORTH);
        dark[1] = measure(ground, Face.SOUTH);
    }

    private MoonIce(int n) {
        this.n = n;
        // Spacing over the face's width of 2 × HALF, e.g. 1025 samples give 7168 / 1024 = 7
        // blocks.
        step = MoonLand.HALF * 2 / (n - 1);
        // a face spans 45 degrees from its centre to its edge
        int reach = (int) Math.ceil(REACH_DEGREES / 45.0 * (n - 1) / 2.0) + 1;
        lo = Math.max(0, (n - 1) / 2 - reach);
        // This is the centre plus reach. With 1025 samples, reach = 229, so lo = 283 and hi = 741.
        hi = Math.min(n - 1, (n - 1) / 2 + reach);
    }

    /**
     * Loads the baked ice maps of both poles; their size must match the map's sample count.
     */
    static MoonIce baked(int n) {
        MoonIce ice = new MoonIce(n);
        for (int p = 0; p < POLES.length; p++) {
            Raster raster = MoonMap.image(POLES[p], "ice").getRaster();
            // A baked image of another size would index the wrong cells.
            if (raster.getWidth() != n || raster.getHeight() != n) {
                throw new IllegalStateException("the baked ice is " + raster.getWidth() + " a side, the map "
                        + n + ": run mvn -q compile exec:java -Dexec.mainClass=dev.garretia.moon.MoonIceBake");
            }
            float[] cells = new float[n * n];
            for (int j = 0; j < n; j++) {
                for (int i = 0; i < n; i++) {
                    // A grey above 127 counts as dark. This round-trips with write(), which stores
                    // 255 or 0.
                    cells[j * n + i] = raster.getSample(i, j, 0) > 127 ? 1 : 0;
                }
            }
            ice.dark[p] = cells;
        }
        return ice;
    }

    /**
     * Writes both pole maps into {@code dir} as grey PNGs.
     */
    void write(Path dir) throws IOException {
        for (int p = 0; p < POLES.length; p++) {
            BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_BYTE_GRAY);
            for (int j = 0; j < n; j++) {
                for (int i = 0; i < n; i++) {
                    img.getRaster().setSample(i, j, 0, dark[p][j * n + i] > 0.5 ? 255 : 0);
                }
            }
            ImageIO.write(img, "png", dir.resolve(
                    POLES[p].name().toLowerCase(Locale.ROOT) + "_ice.png").toFile());
        }
    }

    /**
     * Whether both maps mark the same samples dark.
     */
    boolean sameAs(MoonIce other) {
        if (other.n != n) {
            return false;
        }
        for (int p = 0; p < 2; p++) {
            for (int k = 0; k < n * n; k++) {
                if ((dark[p][k] > 0.5) != (other.dark[p][k] > 0.5)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Whether {@code (x, z)} is ice: the bilinear blend of the pole's map. Off both caps nothing is ice.
     */
    boolean at(double x, double z) {
        Face f = MoonLand.BODY.faceAt(x, z);
        if (f != Face.NORTH && f != Face.SOUTH) {
            return false;
        }
        double a = MoonLand.acrossX(f, x);
        double b = MoonLand.acrossZ(f, z);
        if (Math.abs(a) > 1 || Math.abs(b) > 1) {
            return false;
        }
        double gx = (a + 1) / 2 * (n - 1);
        double gy = (b + 1) / 2 * (n - 1);
        // gx < hi ≤ n - 1 keeps i + 1 and j + 1 inside the map for the blend below.
        if (gx < lo || gy < lo || gx >= hi || gy >= hi) {
            return false;
        }
        float[] d = dark[f == Face.NORTH ? 0 : 1];
        int i = (int) gx;
        int j = (int) gy;
        double fx = gx - i;
        double fy = gy - j;
        double v = (d[j * n + i] * (1 - fx) + d[j * n + i + 1] * fx) * (1 - fy)
                + (d[(j + 1) * n + i] * (1 - fx) + d[(j + 1) * n + i + 1] * fx) * fy;
        return v > 0.5;
    }

    private float[] measure(MoonGround ground, Face face) {
        float[] h = new float[n * n];
        // Heights are filled only inside lo..hi; cells outside stay 0 and are never read, since
        // the horizon walk stops at the span's edge.
        for (int j = lo; j <= hi; j++) {
            for (int i = lo; i <= hi; i++) {
                h[j * n + i] = (float) (63 + ground.mapBlocks(face, across(i), across(j)));
            }
        }
        float[] out = new float[n * n];
        // For example, a step of 7 gives 85 samples along each direction.
        int steps = (int) (REACH_BLOCKS / step);
        for (int j = lo; j <= hi; j++) {
            for (int i = lo; i <= hi; i++) {
                double x = MoonLand.BODY.faceCentreX(face) + across(i) * MoonLand.HALF;
                double z = MoonLand.BODY.faceCentreZ(face) + across(j) * MoonLand.HALF;
                Quaterniond frame = MoonLand.frame(x, z);
                out[j * n + i] = everDark(h, i, j, frame, steps) ? 1 : 0;
            }
        }
        return out;
    }

    /**
     * Whether, for every sun direction around the sky that is at least partly above
     * the horizon, the terrain within reach rises above the sun's upper limb.
     */
    private boolean everDark(float[] h, int i, int j, Quaterniond frame, int steps) {
        // The eye sits half a block above the ground.
        double here = h[j * n + i] + 0.5;
        for (int k = 0; k < TURNS; k++) {
            double turn = 2 * Math.PI * k / TURNS;
            Vector3d sun = frame.transformInverse(new Vector3d(Math.cos(turn), Math.sin(turn), 0));
            double up = Math.asin(Math.max(-1, Math.min(1, sun.y)));
            // the whole disc is below the horizon this way
            if (up < -SUN_RADIUS) {
                continue;
            }
            double flat = Math.hypot(sun.x, sun.z);
            // A sun straight overhead or below has no direction along the ground, so the spot
            // counts as lit.
            if (flat < 1.0E-9) {
                return false;
            }
            double dx = sun.x / flat;
            double dz = sun.z / flat;
            // The rise of the upper limb's line per sample; terrain must top here + rise × t to
            // hide it.
            double rise = Math.tan(up + SUN_RADIUS) * step;
            boolean blocked = false;
            for (int t = 1; t <= steps && !blocked; t++) {
                double gx = i + dx * t;
                double gy = j + dz * t;
                // Leaving the measured span without a block means this sun direction is seen.
                if (gx < lo || gy < lo || gx >= hi || gy >= hi) {
                    break;
                }
                if (sampleGrid(h, gx, gy) > here + rise * t) {
                    blocked = true;
                }
            }
            // One sun direction that clears the horizon is enough to rule out ice.
            if (!blocked) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sample {@code i}'s position across the face, from -1 to 1.
     */
    private double across(int i) {
        // For example, i = 0 gives -1 and i = n - 1 gives 1.
        return 2.0 * i / (n - 1) - 1;
    }

    /**
     * The bilinear heightmap read, in grid cells.
     */
    private double sampleGrid(float[] h, double gx, double gy) {
        // The caller must keep gx and gy in [lo, hi), so i + 1 and j + 1 stay in range.
        int i = (int) gx;
        int j = (int) gy;
        double fx = gx - i;
        double fy = gy - j;
        return (h[j * n + i] * (1 - fx) + h[j * n + i + 1] * fx) * (1 - fy)
                + (h[(j + 1) * n + i] * (1 - fx) + h[(j + 1) * n + i + 1] * fx) * fy;
    }
}
