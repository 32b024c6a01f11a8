package dev.garretia.client;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * The procedural Milky Way, shaded in galactic coordinates.
 *
 * <p>Each direction is assigned a galactic latitude {@code b} and longitude {@code l}
 * via fixed reference directions, then shaded as: a bright central <em>bulge</em>
 * around {@code (l=0, b=0)}, a faint <em>disc</em> falling off with {@code |b|}, dark
 * <em>dust lanes</em> along the plane, and coloured <em>nebulosity</em>.</p>
 */
public final class MilkyWay {

    /** The galactic pole in the sky frame. */
    public static final Vector3dc GALAXY_POLE = new Vector3d(0.8, 0.59, 0.12).normalize();

    /** Galactic-centre direction, perpendicular to the pole. */
    public static final Vector3dc GALAXY_CENTRE;
    static {
        // A generic vector "not parallel to the pole": clear the component along the pole.
        Vector3d seed = new Vector3d(0.4, -0.1, -0.9).normalize();
        // Removes the seed's component along the pole, so the centre is exactly perpendicular to
        // it. The seed must not be parallel to the pole, or this leaves a zero vector and
        // normalize yields NaN.
        Vector3d c = new Vector3d(seed).sub(new Vector3d(GALAXY_POLE).mul(seed.dot(GALAXY_POLE)));
        GALAXY_CENTRE = c.normalize();
    }
    /** Third basis vector so a direction maps to (galactic longitude, latitude). */
    public static final Vector3dc GALAXY_B = new Vector3d(GALAXY_POLE).cross(GALAXY_CENTRE).normalize();

    private static final double BRIGHTNESS = 0.7;    // overall brightness scale

    private static final double NEBULAE = 0.12; // strength of coloured nebulosity

    private MilkyWay() {}

    /** Linear RGB at a sky direction {@code (x,y,z)}. */
    public static float[] colour(double x, double y, double z) {
        Vector3dc NG = GALAXY_POLE, L0 = GALAXY_CENTRE, B0 = GALAXY_B;
        // Rounding can push the dot product of unit vectors just past ±1, where asin returns NaN.
        // The clamp keeps b in [-π/2, π/2]. The input direction is taken as unit length.
        double b = Math.asin(clamp(x * NG.x() + y * NG.y() + z * NG.z(), -1.0, 1.0));   // galactic latitude
        double band = gauss(b, 0.13);                               // narrow plane, full body
        double disc = gauss(b, 0.38);                               // wider haze
        double dx = x * B0.x() + y * B0.y() + z * B0.z();
        double dy = x * L0.x() + y * L0.y() + z * L0.z();
        // l lies in (-π, π]: 0 along GALAXY_CENTRE and ±π directly opposite it, where gauss(l, 0.55)
        // is close to 0.
        double l = Math.atan2(dx, dy);                               // 0 at the galactic centre
        double bulge = gauss(l, 0.55) * gauss(b, 0.22);              // bright lump near (l=0,b=0)
        // This ranges from 1.0 at l=0 down to 0.1 at l=±π, so the anticentre keeps a tenth of the
        // band.
        double toCentre = 0.55 + 0.45 * Math.cos(l);                 // brightest toward the centre

        // Gentle, smooth mottling.
        double shot  = fbm(x * 5.0, y * 5.0, z * 5.0);               // mid-plane star texture
        // Each fbm lies in [0, 0.96875), so this factor runs from 0.7 up to about 1.28.
        double large = fbm(x * 14.0 + 3, y * 14.0 + 3, z * 14.0 + 3); // broad texture

        double d = band * (0.5 + 0.9 * shot) * toCentre             // the soft galactic core
                 + disc * 0.16 * toCentre;                           // smooth faint haze
        d += bulge * 1.1;                                            // bright centre
        d *= 0.7 + 0.6 * large;                                      // broad smooth texture

        // Dust lanes: broad smooth dark bands from a wide-scale noise — soft, frayed
        // edges, never hard lines (a low-frequency fbm's smooth contour lines).
        double dustField = fbm(x * 7.0 + 5, y * 7.0 + 1, z * 7.0 + 2);
        // The dust factor is never below 0.15. That floor is reached only with dustField ≥ 0.66, b
        // = 0 and l = 0.
        d *= 1.0 - 0.85 * (smoothstep(0.42, 0.66, dustField) * gauss(b, 0.07) * (0.6 + 0.4 * toCentre));

        // Soft colour: warm toward the bright centre, faint blue-white on the faint arms —
        // tint the light only, not the dust.
        double warm = clamp(bulge * 1.5 + 0.2 * toCentre, 0, 1);
        // The total scale is 0.16 × 0.7 = 0.112, so a core value of 2 ends up near 0.22.
        d = d * 0.16 * BRIGHTNESS;
        double r = d * mix(0.72, 1.0, warm);
        double g = d * mix(0.80, 0.86, warm);
        double bl = d * mix(1.00, 0.70, warm);

        // Coloured nebulosity: smooth low-frequency blobs, sharpened to patches by
        // threshold — rose/teal/amber mixes.
        double n1 = fbm(x * 3.2 + 11, y * 3.2 + 4, z * 3.2 + 7);
        double n2 = fbm(x * 6.5 + 2, y * 6.5 + 13, z * 6.5 + 5);
        double neb = smoothstep(0.55, 0.80, n1) * (0.35 + 0.65 * disc);
        double t = smoothstep(0.35, 0.65, n2);
        double nr = mix(0.85, 0.18, t), ng = mix(0.22, 0.55, t), nb = mix(0.42, 0.85, t);
        // A touch of warm orange-red nebula.
        double w = smoothstep(0.60, 0.80, fbm(x * 4.0 + 21, y * 4.0 + 21, z * 4.0 + 21)) * 0.7;
        nr = mix(nr, 0.85, w); ng = mix(ng, 0.45, w); nb = mix(nb, 0.18, w);
        double nk = neb * (0.5 + 0.8 * large) * 0.22 * NEBULAE;
        r += nr * nk; g += ng * nk; bl += nb * nk;

        // Channels may exceed 1 here. The 0..255 clamp happens in channel().
        return new float[] { (float) Math.max(0, r), (float) Math.max(0, g), (float) Math.max(0, bl) };
    }

    /** Procedural Milky Way baked to a packed-ARGB equirectangular image. */
    public static int[] bake(int width, int height) {
        // Row-major: row j starts at j * width. A zero width or height gives an empty array.
        int[] pix = new int[width * height];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                // The +0.5 samples each texel's centre, so no sample lands exactly on a pole or on
                // the u seam.
                double[] p = direction((i + 0.5) / width, (j + 0.5) / height);
                float[] c = colour(p[0], p[1], p[2]);
                // hash2 is in [0,1), so the dither lies in [-0.5, 0.5) and can tip a value across
                // a rounding step.
                double dither = hash2(i, j) - 0.5;          // ~1 LSB, kills banding
                int r = channel(c[0], dither), g = channel(c[1], dither), b = channel(c[2], dither);
                pix[j * width + i] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        return pix;
    }

    /** Direction of equirectangular texel {@code (u, v)} in the sky frame (on the unit sphere). */
    public static double[] direction(double u, double v) {
        // u in [0,1] maps to ra in [-π, π]. v = 0 maps to dec = +π/2, so the top row is +y.
        double ra = (u - 0.5) * 2.0 * Math.PI, dec = (0.5 - v) * Math.PI;
        return new double[] { Math.cos(dec) * Math.cos(ra), Math.sin(dec), Math.cos(dec) * Math.sin(ra) };
    }

    /** Texel {@code (u, v)} in the Milky Way for a sky direction {@code (x,y,z)}. */
    public static double[] texel(double x, double y, double z) {
        // This is the inverse of direction(): atan2(z, x) recovers ra. At the poles atan2(0, 0) is
        // 0, giving u = 0.5.
        return new double[] {
                Math.atan2(z, x) / (2 * Math.PI) + 0.5,
                0.5 - Math.asin(clamp(y, -1.0, 1.0)) / Math.PI
        };
    }

    private static int channel(float c, double dither) {
        // For example, c = 0.5 gives 127.5 + dither, which rounds to 127 or 128 depending on the
        // dither's sign.
        return (int) clamp(Math.round(c * 255f + dither), 0, 255);
    }

    /* ===== 3-D value noise (classic): smooth, hash-based, no lines. ===== */

    private static double hash(double x, double y, double z) {
        x = fract(x * 0.3183099 + 0.1); y = fract(y * 0.3183099 + 0.1); z = fract(z * 0.3183099 + 0.1);
        x *= 17; y *= 17; z *= 17;
        // fract keeps every lattice value in [0,1).
        return fract(x * y * z * (x + y + z));
    }

    private static double noise(double x, double y, double z) {
        double ix = Math.floor(x), iy = Math.floor(y), iz = Math.floor(z);
        double fx = x - ix, fy = y - iy, fz = z - iz;
        // The 3t² − 2t³ fade has zero slope at cell borders, so no creases show along the lattice.
        fx = fx * fx * (3 - 2 * fx); fy = fy * fy * (3 - 2 * fy); fz = fz * fz * (3 - 2 * fz);
        double c00 = mix(hash(ix, iy, iz), hash(ix + 1, iy, iz), fx);
        double c10 = mix(hash(ix, iy + 1, iz), hash(ix + 1, iy + 1, iz), fx);
        double c01 = mix(hash(ix, iy, iz + 1), hash(ix + 1, iy, iz + 1), fx);
        double c11 = mix(hash(ix, iy + 1, iz + 1), hash(ix + 1, iy + 1, iz + 1), fx);
        return mix(mix(c00, c10, fy), mix(c01, c11, fy), fz);
    }

    private static double fbm(double x, double y, double z) {
        double s = 0, a = 0.5;
        // Amplitudes halve each octave, 0.5 + 0.25 + … + 0.03125 = 0.96875, so the sum stays in
        // [0, 0.96875).
        for (int i = 0; i < 5; i++) {
            s += a * noise(x, y, z);
            double nx = x * 2.03 + 1.7, ny = y * 2.03 + 9.2, nz = z * 2.03 + 4.1;
            x = nx; y = ny; z = nz;
            a *= 0.5;
        }
        return s;
    }

    /* ===== helpers ===== */

    /** Gaussian: 1 at x=0, smoothly falling to 0 far away (a localised "blob"). */
    private static double gauss(double x, double widthRad) {
        // At x = widthRad the value is e⁻¹ ≈ 0.37, and at twice that about 0.018.
        double t = x / widthRad;
        return Math.exp(-t * t);
    }

    private static double hash2(int i, int j) {
        // Returns a value in [0,1), fixed for each (i, j), so the dither pattern is the same on
        // every bake.
        return fract(Math.sin(i * 12.9898 + j * 78.233) * 43758.5453);
    }

    private static double smoothstep(double e0, double e1, double x) {
        double t = clamp((x - e0) / (e1 - e0), 0, 1);
        return t * t * (3 - 2 * t);
    }

    private static double mix(double a, double b, double t) { return a + (b - a) * t; }

    private static double fract(double x) { return x - Math.floor(x); }

    /**
     * A NaN v fails both tests and is returned unchanged.
     */
    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : (v > hi ? hi : v);
    }

    /**
     * Converts an RGB pixel to light-in-alpha: intensity {@code A = max(R,G,B)} in
     * alpha, chromaticity in RGB, each channel divided by {@code A} and rounded to
     * nearest.
     *
     * @param argb {@code 0xAARRGGBB} — alpha ignored on input, set on output
     * @return {@code 0xAARRGGBB} with the intensity in alpha
     */
    static int lightInAlpha(int argb) {
        // Example: 0x00804000 gives a = 128, rr = 255, gg = round(127.5) = 128, bb = 0, so
        // 0x80FF8000. The brightest channel always becomes 255.
        int r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        int a = Math.max(r, Math.max(g, b));
        // Only all-zero RGB reaches this, which also avoids dividing by a = 0.
        if (a <= 0) {
            return 0;  // transparent black
        }
        int rr = Math.round(r * 255f / a);
        int gg = Math.round(g * 255f / a);
        int bb = Math.round(b * 255f / a);
        return (a << 24) | (rr << 16) | (gg << 8) | bb;
    }
}
