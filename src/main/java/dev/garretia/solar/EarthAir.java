package dev.garretia.solar;

import org.joml.Matrix3d;
import org.joml.Matrix3dc;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Earth seen in the sky, and the sun as it passes behind it, measured on a sheet
 * round the direction to Earth's centre: an angle out from that centre and a
 * bearing round it.
 */
public final class EarthAir {

    private EarthAir() {}

    /** Two unit axes at right angles to {@code centre}, spanning the sheet round it. */
    public static Vector3d[] sheet(Vector3dc centre) {
        // When centre lies almost along y, crossing it with y would leave a near-zero vector that
        // cannot be normalised, so x is used as the helper instead.
        Vector3d up = Math.abs(centre.y()) > 0.98 ? new Vector3d(1, 0, 0) : new Vector3d(0, 1, 0);
        Vector3d e1 = new Vector3d(up).cross(centre).normalize();
        Vector3d e2 = new Vector3d(centre).cross(e1).normalize();
        return new Vector3d[]{e1, e2};
    }

    /**
     * The sun near Earth's limb, as four numbers: its offset from Earth's centre on the
     * sheet along the first and second axes, its half-size, and how far it has gone
     * behind Earth (0 to 1).  Null when it is not behind Earth at all.
     */
    public static double[] sun(Vector3dc centre, Matrix3dc turn, double half, boolean cube,
            Vector3dc sun, double sunHalf) {
        Vector3d c = new Vector3d(centre).normalize();
        Vector3d[] e = sheet(c);
        // The dot product is clamped because rounding can push it just past ±1, where acos gives
        // NaN. This assumes sun is a unit vector.
        double th = Math.acos(Math.max(-1, Math.min(1, c.dot(sun))));
        double phi = Math.atan2(sun.dot(e[1]), sun.dot(e[0]));
        double edge = edge(centre, turn, half, cube, phi);
        /* fades in as the sun's angle from the centre closes in on the limb along its bearing */
        double behind = SkySizes.smooth(edge + 2.2 * sunHalf, edge - 0.2 * sunHalf, th);
        // Null once th reaches edge + 2.2·sunHalf, where the smooth ramp is zero. The ramp is full
        // from edge − 0.2·sunHalf inwards.
        if (behind <= 0) return null;
        // Polar to flat: th is the radius and phi the bearing. For example th = 0.1 and phi = π/2
        // give (0, 0.1).
        return new double[]{th * Math.cos(phi), th * Math.sin(phi), sunHalf, behind};
    }

    /**
     * The angle from Earth's centre out to its limb along bearing {@code phi} on the
     * sheet, found by bisection on whether the ray still hits Earth.
     */
    public static double edge(Vector3dc centre, Matrix3dc turn, double half, boolean cube, double phi) {
        Vector3d c = new Vector3d(centre).normalize();
        Vector3d[] e = sheet(c);
        // The transpose undoes the turn for a rotation matrix, so both the viewer and the rays are
        // taken into Earth's own axes.
        Matrix3d back = new Matrix3d(turn).transpose();
        Vector3d from = back.transform(new Vector3d(centre).negate());
        Vector3d look = new Vector3d(), along = new Vector3d();
        // Searches from the centre out to a right angle. lo only ever moves to a hit, so 0 comes
        // back if nothing hits. Thirty halvings leave a bracket of about 1.5e-9 rad.
        double lo = 0, hi = Math.PI / 2;
        for (int it = 0; it < 30; it++) {
            double m = (lo + hi) / 2;
            look.set(c).mul(Math.cos(m)).fma(Math.sin(m) * Math.cos(phi), e[0]).fma(Math.sin(m) * Math.sin(phi), e[1]);
            if (EarthCover.hits(from, back.transform(look, along), half, cube)) lo = m; else hi = m;
        }
        return lo;
    }
}
