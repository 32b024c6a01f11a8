/*
 * Static helpers for a shadow pass over the Moon's ground. The sun direction comes from MoonAxes,
 * fed the clock's vanilla time of day and day count. strength() maps the sun's height to a 0-to-1
 * weight, and keep() adds earthlight to a fixed floor. heights() and axes() sample the ground on a
 * square grid and return flat arrays laid out row by row along x. The class keeps no state beyond
 * its constants.
 */
package dev.garretia.moon;

import dev.garretia.solar.MoonAxes;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;

import java.util.List;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Sunlight on the Moon's ground, for the shadow pass: where the sun stands, how
 * strong the shadows are and how much light they keep, and the pictures of the
 * ground's height and of its local axes that the pass reads.
 */
public final class MoonShade {

    /** Sun height at and above which the shadows are full: where the sky light is full too. */
    static final double FULL = 0.25;

    /** Share of the light a shadow keeps with no earthlight: what the sunlit ground round about throws in. */
    static final double KEEP = 0.1;

    /** Share a shadow keeps on top of that at full earthlight, up to MoonEffects' earthlight green of 0.35. */
    static final double EARTH_KEEP = 0.25;

    /** Samples a side of the tiles the finest heights gather their craters over. */
    private static final int TILE = 16;

    /** East, up and south in a ground frame. */
    private static final Vector3dc[] UNITS = {
        new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1)
    };

    private MoonShade() {
    }

    /** The sun's direction in the Moon's frame at a world day time. */
    public static Vector3d sunMoonLocal(long dayTime) {
        // Read as MoonEffects.earthLight reads it.
        return MoonAxes.sunSeen(SolarClock.vanillaTimeOfDay(dayTime), SolarFrame.days(dayTime));
    }

    /**
     * How strong the shadows are for the sun's height, the sine of its elevation: none with the
     * sun down, growing as it climbs, full from {@link #FULL} up.
     */
    public static double strength(double sunHeight) {
        // The same height at which SideTime.skyDarken's sky light stops growing. A height of
        // 0.125 gives 0.5.
        double t = Math.max(0, Math.min(1, sunHeight / FULL));
        // Smoothstep, so strength starts and ends with zero slope; a height of 0.0625 gives t =
        // 0.25 and 0.15625, and any negative height clamps to 0.
        return t * t * (3 - 2 * t);
    }

    /** The share of the light a shadow keeps: a little always, and more as the earthlight grows. */
    public static double keep(float earthLight) {
        // Full earthlight gives 0.1 + 0.25 = 0.35.
        return KEEP + EARTH_KEEP * earthLight;
    }

    /**
     * The ground's height, as the top of the surface block, at n × n samples {@code step} blocks
     * apart from {@code (x0, z0)}, row by row along x. Only the finest picture has the craters
     * worked in.
     */
    public static float[] heights(MoonGround ground, double x0, double z0, double step, int n, boolean finest) {
        float[] out = new float[n * n];
        // Walks the grid in TILE-sided tiles, and Math.min cuts the last tile short; for example,
        // n = 40 gives tiles of 16, 16 and 8 samples.
        for (int tj = 0; tj < n; tj += TILE) {
            for (int ti = 0; ti < n; ti += TILE) {
                int ei = Math.min(n, ti + TILE);
                int ej = Math.min(n, tj + TILE);
                // Craters are gathered once per tile, as the generator gathers them once per chunk.
                List<MoonCraters.Crater> craters = finest
                        ? ground.craters(x0 + ti * step, z0 + tj * step, x0 + (ei - 1) * step, z0 + (ej - 1) * step)
                        : List.of();
                for (int j = tj; j < ej; j++) {
                    for (int i = ti; i < ei; i++) {
                        double x = x0 + i * step;
                        double z = z0 + j * step;
                        double s = ground.base(x, z) + MoonCraters.offset(craters, x, z);
                        // One above the top block, e.g. a surface of 87.3 gives 88.
                        out[j * n + i] = MoonGround.top(s) + 1;
                    }
                }
            }
        }
        return out;
    }

    /**
     * The ground frame's east, up and south in the Moon's frame at n × n samples {@code step} blocks
     * apart from {@code (x0, z0)}: three arrays of x, y and z per sample, row by row along x.
     */
    public static float[][] axes(double x0, double z0, double step, int n) {
        // One array per unit axis, each with three floats per sample; sample (i, j) starts at
        // index (j * n + i) * 3.
        float[][] out = new float[UNITS.length][n * n * 3];
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // The frame is computed afresh for every sample, not once per tile.
                Quaterniond frame = MoonLand.frame(x0 + i * step, z0 + j * step);
                int k = (j * n + i) * 3;
                for (int a = 0; a < UNITS.length; a++) {
                    // The inverse of MoonShadows' transformInverse: a sun given in the Moon's frame
                    // dotted with these gives its east, up and south here.
                    Vector3d v = frame.transform(new Vector3d(UNITS[a]));
                    out[a][k] = (float) v.x;
                    out[a][k + 1] = (float) v.y;
                    out[a][k + 2] = (float) v.z;
                }
            }
        }
        return out;
    }
}
