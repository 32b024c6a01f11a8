package dev.garretia.solar;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * The moon's orientation: it keeps one side towards Earth, rocked to and fro by a
 * swing that follows its orbit's anomaly.
 */
public final class MoonAxes {

    private MoonAxes() {}

    /** The orbit's anomaly, advancing a whole turn each anomalistic period. */
    public static double anomaly(double days) {
        // The anomaly is not wrapped; it keeps growing with days.
        return 2 * Math.PI * days / SolarFrame.ANOMALISTIC_DAYS + SolarFrame.ANOMALY_AT_ZERO;
    }

    /** How far the swing has turned the moon, in radians – zero at apogee and perigee. */
    public static double swing(double days) {
        // 2e·sin M peaks at about 0.11 rad and is zero where sin M is zero.
        return SolarFrame.MOON_ECCENTRICITY * 2 * Math.sin(anomaly(days));
    }

    /** The turn from the moon's frame to the world: +x east, +y towards Earth (swung), +z the world's +z. */
    public static Quaterniond of(double timeOfDay, double days) {
        Vector3d toEarth = SolarFrame.moonDir(timeOfDay, days).negate();
        Vector3d south = new Vector3d(0, 0, 1);
        // Projects toEarth onto the xy plane. It cannot vanish, because moonDir's latitude stays
        // within TILT.
        Vector3d near = new Vector3d(toEarth.x, toEarth.y, 0).normalize();
        double s = swing(days);
        double c = Math.cos(s), n = Math.sin(s);
        // Turns near about z by the swing.
        near.set(near.x * c - near.y * n, near.x * n + near.y * c, 0);
        // near × south is east. The columns (east, near, south) are orthonormal and right-handed,
        // as setFromNormalized needs.
        Vector3d east = new Vector3d(near).cross(south);
        return new Quaterniond().setFromNormalized(new Matrix3d().setColumn(0, east).setColumn(1, near).setColumn(2, south));
    }

    /** The direction to Earth in the moon's frame. */
    public static Vector3d earthSeen(double timeOfDay, double days) {
        // Takes the unswung toEarth into the swung frame, so Earth's direction wanders off +y by
        // the swing.
        return of(timeOfDay, days).transformInverse(SolarFrame.moonDir(timeOfDay, days).negate());
    }

    /** The direction to the sun in the moon's frame. */
    public static Vector3d sunSeen(double timeOfDay, double days) {
        Vector3d sun = SolarFrame.sunPos(timeOfDay).sub(SolarFrame.moonPos(timeOfDay, days)).normalize();
        return of(timeOfDay, days).transformInverse(sun);
    }

    /**
     * The moon's east, north and near-side axes after the moon's turn and then
     * {@code toReal}, as the columns of a matrix.
     */
    public static Matrix3d drawn(double timeOfDay, double days, Quaterniond toReal) {
        Quaterniond q = new Quaterniond(toReal).mul(of(timeOfDay, days));
        Vector3d east = q.transform(new Vector3d(1, 0, 0));
        // North is −z because the frame's +z points south.
        Vector3d north = q.transform(new Vector3d(0, 0, -1));
        Vector3d near = q.transform(new Vector3d(0, 1, 0));
        return new Matrix3d(east, north, near);
    }

    /** Latitude and longitude of a direction in the moon's frame, in degrees. */
    public static double[] latLon(Vector3dc d) {
        double l = d.length();
        // Latitude is positive towards −z (north). Longitude is 0 on +y and 90 on +x. d must not
        // be zero.
        return new double[]{Math.toDegrees(Math.asin(-d.z() / l)), Math.toDegrees(Math.atan2(d.x(), d.y()))};
    }
}
