/*
 * Holds the Moon's per-face sample grids and answers height, smoothed relief and albedo at any
 * point of a cube face by bilinear interpolation. The grids load lazily on the first get() from
 * class-path PNGs, one per face and kind, and every image must match the top height image's width.
 * Heights stay raw unsigned 16-bit samples and become metres only after blending. No method writes
 * to the arrays after construction, and greys() hands out copies, so the one shared instance is
 * only read.
 */
package dev.garretia.moon;

import dev.garretia.body.Face;

import java.awt.image.BufferedImage;
import java.awt.image.Raster;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Locale;

import javax.imageio.ImageIO;

/**
 * The Moon's baked map: for each cube face a square grid of samples of the
 * height, the same relief smoothed, and the albedo, read from the grey PNGs
 * that ship with the mod. Sample (i, j) lies at a = 2i / (n - 1) - 1 and
 * b = 2j / (n - 1) - 1 across its face.
 */
public final class MoonMap {

    /** Where the baked images lie, on the class path and under the resources. */
    static final String DIR = "data/garretia/moon/";

    /** The 16-bit height sample that stands for 0 m. */
    private static final int ZERO = 32768;

    /** Metres per step of a 16-bit height sample: ±16 km covers the Moon's deepest basin and highest peak. */
    private static final double METRES_PER_STEP = 0.5;

    /** Samples on a face's side. */
    private final int n;
    /** Per face, in Face ordinal order, the raw 16-bit height samples, row by row. */
    private final short[][] height;
    /** Per face, the smoothed relief in the same form. */
    private final short[][] smooth;
    /** Per face, the albedo greys, 0 to 255. */
    private final byte[][] grey;

    /**
     * Keeps the arrays as given, without copying; each face's array must hold n × n samples row by
     * row, because every reader indexes it as j * n + i.
     */
    MoonMap(int n, short[][] height, short[][] smooth, byte[][] grey) {
        this.n = n;
        this.height = height;
        this.smooth = smooth;
        this.grey = grey;
    }

    /**
     * Loaded once and shared; volatile so a thread that sees it non-null sees it fully constructed.
     */
    private static volatile MoonMap moon;

    /** The shared map, loaded from the shipped images on first use. */
    public static MoonMap get() {
        // The same double-checked pattern as MoonGround.get().
        MoonMap m = moon;
        // The unlocked read skips the lock once the map is loaded; the second check under the lock
        // stops two threads from both loading it.
        if (m == null) {
            synchronized (MoonMap.class) {
                if (moon == null) {
                    // If load() throws, moon stays null and the next call tries again.
                    moon = load();
                }
                m = moon;
            }
        }
        return m;
    }

    /** Samples along a face's side. */
    public int samples() {
        return n;
    }

    /** Height in metres at {@code a, b} across the face, each from -1 to 1. */
    public double metres(Face f, double a, double b) {
        // Blending before converting gives the same result as blending metres, since toMetres is
        // linear.
        return toMetres(blend(height[f.ordinal()], a, b));
    }

    /** The smoothed relief in metres; only this part is stretched by MoonGround. */
    public double smooth(Face f, double a, double b) {
        return toMetres(blend(smooth[f.ordinal()], a, b));
    }

    /** Albedo at {@code a, b}, 0 to 255. */
    public double grey(Face f, double a, double b) {
        // For n = 5, a = 0 gives gx = 2 and a = -1 gives 0; b maps onto rows the same way. The cap
        // guards only the upper end, so a and b must stay within -1 to 1, and n must be at least
        // 2.
        double gx = (a + 1) / 2 * (n - 1);
        double gy = (b + 1) / 2 * (n - 1);
        // The cap keeps i + 1 inside the row: a = 1 gives i = n - 2 and fx = 1.
        int i = Math.min(n - 2, (int) gx);
        int j = Math.min(n - 2, (int) gy);
        double fx = gx - i;
        double fy = gy - j;
        byte[] g = grey[f.ordinal()];
        // The & 0xFF reads each stored byte back as 0 to 255, so a grey of 200 stored as -56
        // weighs in as 200.
        return ((g[j * n + i] & 0xFF) * (1 - fx) + (g[j * n + i + 1] & 0xFF) * fx) * (1 - fy)
                + ((g[(j + 1) * n + i] & 0xFF) * (1 - fx) + (g[(j + 1) * n + i + 1] & 0xFF) * fx) * fy;
    }

    /** One samples × samples grey grid per face, in Face ordinal order; the arrays are copies. */
    public static byte[][] greys() {
        MoonMap map = get();
        byte[][] out = new byte[map.grey.length][];
        for (int f = 0; f < out.length; f++) {
            // Each face's array is cloned and the outer array is new, so a caller's writes never
            // reach the shared map.
            out[f] = map.grey[f].clone();
        }
        return out;
    }

    /**
     * One baked image of the Moon's, e.g. {@code north_ice.png} for the north face and kind "ice".
     */
    static BufferedImage image(Face face, String kind) {
        // The leading slash makes the name absolute on the class path, not relative to this
        // class's package.
        String name = "/" + DIR + face.name().toLowerCase(Locale.ROOT) + "_" + kind + ".png";
        try (InputStream in = MoonMap.class.getResourceAsStream(name)) {
            // A missing image fails here with its path, not later with a null pointer.
            if (in == null) {
                throw new IllegalStateException("the Moon's map has no " + name);
            }
            return ImageIO.read(in);
        } catch (IOException e) {
            // Wrapped as unchecked so load() and get() need not declare IOException;
            // try-with-resources closes the stream on either path.
            throw new UncheckedIOException(e);
        }
    }

    /** Reads every face's height, smooth relief and albedo; the top's height image sets the sample count. */
    private static MoonMap load() {
        // The top height image is opened here only for its width, and raster() reads it again.
        int n = image(Face.TOP, "height").getWidth();
        Face[] faces = Face.values();
        short[][] height = new short[faces.length][];
        short[][] smooth = new short[faces.length][];
        byte[][] grey = new byte[faces.length][];
        for (Face f : faces) {
            height[f.ordinal()] = shorts(raster(f, "height", n), n);
            smooth[f.ordinal()] = shorts(raster(f, "smooth", n), n);
            // Only band 0 of each image is read, so a colour image would give its first channel
            // alone.
            Raster r = raster(f, "grey", n);
            byte[] g = new byte[n * n];
            for (int j = 0; j < n; j++) {
                for (int i = 0; i < n; i++) {
                    // The byte cast keeps the low 8 bits, so 255 is stored as -1 and grey() undoes
                    // this.
                    g[j * n + i] = (byte) r.getSample(i, j, 0);
                }
            }
            grey[f.ordinal()] = g;
        }
        return new MoonMap(n, height, smooth, grey);
    }

    private static Raster raster(Face f, String kind, int n) {
        Raster r = image(f, kind).getRaster();
        // Every image is read with the same n; one of another size would index the wrong samples.
        if (r.getWidth() != n || r.getHeight() != n) {
            throw new IllegalStateException("the Moon's " + f.name().toLowerCase(Locale.ROOT) + " " + kind
                    + " is " + r.getWidth() + " by " + r.getHeight() + ", the map " + n + " a side");
        }
        return r;
    }

    private static short[] shorts(Raster r, int n) {
        short[] out = new short[n * n];
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // 0 to 65535 fits a short's 16 bits; blend() reads it back unsigned.
                out[j * n + i] = (short) r.getSample(i, j, 0);
            }
        }
        return out;
    }

    /** The bilinear blend of the raw samples at {@code a, b}. */
    private double blend(short[] s, double a, double b) {
        // Same mapping and cap as grey(). The & 0xFFFF undoes the cast in shorts(): a stored
        // -32768 reads back as 32768, which is 0 m.
        double gx = (a + 1) / 2 * (n - 1);
        double gy = (b + 1) / 2 * (n - 1);
        int i = Math.min(n - 2, (int) gx);
        int j = Math.min(n - 2, (int) gy);
        double fx = gx - i;
        double fy = gy - j;
        return ((s[j * n + i] & 0xFFFF) * (1 - fx) + (s[j * n + i + 1] & 0xFFFF) * fx) * (1 - fy)
                + ((s[(j + 1) * n + i] & 0xFFFF) * (1 - fx) + (s[(j + 1) * n + i + 1] & 0xFFFF) * fx) * fy;
    }

    /**
     * The full range runs from 0, which is -16384 m, to 65535, which is 16383.5 m.
     */
    private static double toMetres(double sample) {
        // For example, 32768 is 0 m and 34768 is 1000 m.
        return (sample - ZERO) * METRES_PER_STEP;
    }
}
