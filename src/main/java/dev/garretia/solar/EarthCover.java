package dev.garretia.solar;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * How much of the sun is still clear of Earth, seen from a point: the sun's centre
 * and points round its drawn rim are each tested against Earth.
 */
public final class EarthCover {

    private static final int RIM_POINTS = 8;

    private EarthCover() {}

    /** The fraction of the sample points, centre and rim, not hidden by Earth. */
    public static double uncovered(Vector3dc from, Vector3dc toSun, double drawnHalf,
            double half, boolean cube) {
        Vector3d d = new Vector3d(toSun).normalize();
        // Uses x as the helper axis unless d is nearly along x, so the cross product never
        // vanishes.
        Vector3d a = new Vector3d(Math.abs(d.x) < 0.9 ? 1 : 0, Math.abs(d.x) < 0.9 ? 0 : 1, 0).cross(d).normalize();
        Vector3d b = new Vector3d(d).cross(a);
        // A rim point set tan(drawnHalf) off the unit axis d sits exactly drawnHalf away in angle.
        double t = Math.tan(drawnHalf);
        int shown = hits(from, d, half, cube) ? 0 : 1;
        /* points spaced evenly round the sun's drawn rim */
        for (int i = 0; i < RIM_POINTS; i++) {
            double ph = 2 * Math.PI * i / RIM_POINTS;
            Vector3d ray = new Vector3d(d).fma(t * Math.cos(ph), a).fma(t * Math.sin(ph), b).normalize();
            if (!hits(from, ray, half, cube)) shown++;
        }
        // There are nine samples, so the result steps in ninths. For example, a hidden centre with
        // four clear rim points gives 4/9.
        return shown / (RIM_POINTS + 1.0);
    }

    /** Whether the ray from {@code p} along {@code d} hits Earth: a sphere of radius {@code half}, or a cube of that half-width. */
    static boolean hits(Vector3dc p, Vector3dc d, double half, boolean cube) {
        if (!cube) {
            double along = p.dot(d);
            double r2 = half * half;
            // An origin inside or on the sphere always counts as a hit.
            if (p.lengthSquared() <= r2) return true;
            // Earth must lie ahead (p·d < 0). With d unit, |p|² − (p·d)² is the squared distance
            // from the centre to the line.
            return along < 0 && p.lengthSquared() - along * along < r2;
        }
        /* slab test against the box [-half, half] on every axis */
        double near = Double.NEGATIVE_INFINITY, far = Double.POSITIVE_INFINITY;
        for (int i = 0; i < 3; i++) {
            double o = p.get(i), v = d.get(i);
            // A ray parallel to a slab never crosses it, so it misses unless the origin lies
            // inside that slab.
            if (Math.abs(v) < 1e-12) {
                if (o < -half || o > half) return false;
            } else {
                double t1 = (-half - o) / v, t2 = (half - o) / v;
                near = Math.max(near, Math.min(t1, t2));
                far = Math.min(far, Math.max(t1, t2));
            }
        }
        // The exit must lie ahead of the origin. An origin inside the box has near < 0 < far and
        // counts as a hit.
        return near <= far && far > 0;
    }
}
