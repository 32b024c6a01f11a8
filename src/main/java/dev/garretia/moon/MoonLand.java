package dev.garretia.moon;

import dev.garretia.ClimbHeights;
import dev.garretia.body.Face;
import dev.garretia.body.PlanetBody;
import dev.garretia.solar.SpotSky;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Moon geography on the cube {@link PlanetBody}: land point to lunar direction,
 * sky frame and world place, and latitude/longitude back to land.
 */
public final class MoonLand {

    /**
     * Half a face's width: a face runs from its centre - HALF to its centre + HALF.
     */
    public static final double HALF = 3584;

    /**
     * The Moon's cube body.
     */
    public static final PlanetBody BODY = new PlanetBody(HALF, 0, 0);

    public static final double RADIUS_M = 1_737_400.0;

    /**
     * Lunar metres per block.
     */
    public static final double METRES_PER_BLOCK = 380.73403155321614;

    /** Top of the build height. */
    public static final double BUILD_LIMIT = 320.0;

    private MoonLand() {
    }

    /**
     * Warps a position across the face onto the tangent plane; past the edge it goes on linearly.
     */
    static double tangent(double a) {
        if (a > 1) {
            // Continues with value 1 and slope π/2, tan(aπ/4)'s own value and slope at a = 1, so
            // there is no kink at the edge.
            return 1 + (a - 1) * Math.PI / 2;
        }
        if (a < -1) {
            return -1 + (a + 1) * Math.PI / 2;
        }
        // For example, a = 0.5 gives tan(π/8) ≈ 0.414.
        return Math.tan(a * Math.PI / 4);
    }

    /**
     * Position across {@code face}, -1 to 1 on the face.
     */
    public static double acrossX(Face face, double x) {
        return (x - BODY.faceCentreX(face)) / HALF;
    }

    public static double acrossZ(Face face, double z) {
        return (z - BODY.faceCentreZ(face)) / HALF;
    }

    /**
     * Unit direction from the Moon's centre for land point {@code (x, z)} on {@code face}.
     */
    public static Vector3d direction(Face face, double x, double z) {
        double u = tangent(acrossX(face, x));
        double v = tangent(acrossZ(face, z));
        return new Vector3d(face.up())
                .add(new Vector3d(face.ex()).mul(u))
                .add(new Vector3d(face.ez()).mul(v))
                .normalize();
    }

    /**
     * Direction for a land point on the face it lies on.
     */
    public static Vector3d direction(double x, double z) {
        return direction(BODY.faceAt(x, z), x, z);
    }

    /**
     * The local sky frame on the ground at {@code (x, z)}.
     */
    public static Quaterniond frame(double x, double z) {
        Face face = BODY.faceAt(x, z);
        // The frame is taken at y = 63, the same base level MoonGround uses.
        return SpotSky.frame(direction(face, x, z), face, BODY.fromLand(face, x, 63, z).y / HALF);
    }

    /** Height at which the frame has fully turned to the face's own rotation. */
    public static final double SWITCH = ClimbHeights.switchFor(HALF, BUILD_LIMIT);

    /**
     * Frame at height {@code y}: the local sky frame up to the build limit, the
     * face's rotation from {@link #SWITCH} on, and a smooth slerp between.
     */
    public static Quaterniond frame(double x, double y, double z) {
        // t runs from 0 at BUILD_LIMIT to 1 at SWITCH and is then smoothstepped.
        double t = Math.max(0, Math.min(1, (y - BUILD_LIMIT) / (SWITCH - BUILD_LIMIT)));
        double flat = t * t * (3 - 2 * t);
        Quaterniond side = BODY.faceAt(x, z).rotation();
        // Once fully turned, the spot frame is not computed.
        if (flat >= 1) {
            return side;
        }
        Quaterniond spot = frame(x, z);
        return flat <= 0 ? spot : spot.slerp(side, flat).normalize();
    }

    /**
     * World position of a land point.
     */
    public static Vector3d place(double x, double y, double z) {
        return BODY.fromLand(BODY.faceAt(x, z), x, y, z);
    }

    /**
     * Latitude in degrees; north is -z.
     */
    public static double latitude(Vector3dc d) {
        // Divided by the length, so d need not be a unit vector.
        return Math.toDegrees(Math.asin(Math.max(-1, Math.min(1, -d.z() / d.length()))));
    }

    public static double longitude(Vector3dc d) {
        // Zero along +y and positive toward +x, i.e. east.
        return Math.toDegrees(Math.atan2(d.x(), d.y()));
    }

    /**
     * Land coordinates {@code {x, z}} for a latitude and longitude in degrees.
     */
    public static double[] land(double lat, double lon) {
        double la = Math.toRadians(lat);
        double lo = Math.toRadians(lon);
        // x east, y at longitude 0, -z north
        Vector3d d = new Vector3d(
                Math.cos(la) * Math.sin(lo),
                Math.cos(la) * Math.cos(lo),
                -Math.sin(la));
        Face best = Face.TOP;
        // Picks the face whose up is closest to d; on a tie the earlier face is kept.
        for (Face face : Face.values()) {
            if (d.dot(face.up()) > d.dot(best.up())) {
                best = face;
            }
        }
        // project onto the face and undo the tangent warp
        double up = d.dot(best.up());
        // atan(...) × 4 / π undoes the tangent warp's tan(aπ/4).
        double a = Math.atan(d.dot(best.ex()) / up) * 4 / Math.PI;
        double b = Math.atan(d.dot(best.ez()) / up) * 4 / Math.PI;
        return new double[]{BODY.faceCentreX(best) + a * HALF, BODY.faceCentreZ(best) + b * HALF};
    }
}
