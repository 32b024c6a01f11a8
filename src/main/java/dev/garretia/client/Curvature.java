package dev.garretia.client;

public final class Curvature {

    /** Earth's radius in blocks. */
    public static final double DH_EARTH = 6_371_000.0;

    /** {@link #FAR_SPHERE_RADIUS} over a quarter turn. */
    public static final double FAR_ANGLE_RADIUS = 16297.466172610082;

    public static final double FAR_SPHERE_RADIUS = 12_800.0;

    /** The default height the round-up starts at. */
    private static final double SWITCH = 1_500.0;

    /** A planet's radius at the given size ratio, the ratio at least 50. */
    public static double radius(int ratio) {
        // Ratios below 50 are treated as 50, which caps the radius at 127420 blocks.
        return DH_EARTH / Math.max(50, ratio);
    }

    /** {@link #roundUp(double, double, double)} starting at 1500. */
    public static double roundUp(double y, double roundUp) {
        return roundUp(y, SWITCH, roundUp);
    }

    /** A smooth rise from 0 to 1 between {@code switchY} and {@code roundUp}. */
    public static double roundUp(double y, double switchY, double roundUp) {
        // With an empty or reversed range, the rise is a step at switchY.
        if (roundUp <= switchY) return y >= switchY ? 1 : 0;
        double s = Math.min(1, Math.max(0, (y - switchY) / (roundUp - switchY)));
        // Example: s = 0.25 gives 0.15625, and s = 0.5 gives 0.5.
        return s * s * (3 - 2 * s); // smoothstep
    }

    public static double angleRadius(double round, double y, double roundUp) {
        return angleRadius(round, y, roundUp, FAR_SPHERE_RADIUS);
    }

    public static double sphereRadius(double round, double y, double roundUp) {
        return sphereRadius(round, y, roundUp, FAR_SPHERE_RADIUS);
    }

    public static double angleRadius(double round, double y, double roundUp, double farSphereRadius) {
        return angleRadius(round, y, SWITCH, roundUp, farSphereRadius);
    }

    /** The angular radius, moving in inverse from {@code round} toward the far sphere's radius over a
     *  quarter turn as the height rounds up. */
    public static double angleRadius(double round, double y, double switchY, double roundUp,
                                     double farSphereRadius) {
        // The interpolation is between reciprocals, so at k = 0.5 the result is the harmonic mean
        // of the two radii.
        return 1 / lerp(1 / round, 1 / (farSphereRadius / (Math.PI / 4.0)), roundUp(y, switchY, roundUp));
    }

    public static double sphereRadius(double round, double y, double roundUp, double farSphereRadius) {
        return sphereRadius(round, y, SWITCH, roundUp, farSphereRadius);
    }

    /** The sphere radius, moving in inverse from {@code round} toward the far sphere's radius as the
     *  height rounds up. */
    public static double sphereRadius(double round, double y, double switchY, double roundUp,
                                      double farSphereRadius) {
        return 1 / lerp(1 / round, 1 / farSphereRadius, roundUp(y, switchY, roundUp));
    }

    /** The drop of the surface at ground distance {@code d}, seen from height {@code y}. */
    public static double drop(double d, double y, double angleRadius, double sphereRadius) {
        // This is the angle the distance spans on the sphere. The drop is 0 at d = 0 and negative
        // beyond that.
        double psi = d / (angleRadius + y);
        return (Math.cos(psi) - 1) * (sphereRadius + y);
    }

    /** The surface's horizontal scale at ground distance {@code d}, seen from height {@code y}. */
    public static double scale(double d, double y, double angleRadius, double sphereRadius) {
        double psi = d / (angleRadius + y);
        // This guards the division by psi at a distance of zero.
        if (psi < 1e-9) return (sphereRadius + y) / (angleRadius + y); // sin(psi)/psi -> 1
        return (Math.sin(psi) / psi) * (sphereRadius + y) / (angleRadius + y);
    }

    /** The horizon dip angle at height {@code h} over a sphere of radius {@code rs}. */
    public static double dip(double h, double rs) {
        // A height of zero or below has no dip and so no horizon distance.
        return h <= 0 ? 0 : Math.acos(rs / (rs + h));
    }

    /** The ground distance to the horizon from height {@code h}. */
    public static double limbDistance(double h, double angleRadius, double sphereRadius) {
        return dip(h, sphereRadius) * angleRadius;
    }

    private static double lerp(double a, double b, double k) {
        return a + (b - a) * k;
    }

    private Curvature() {}
}
