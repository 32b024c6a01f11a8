package dev.garretia.solar;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Sizes in the sky as they are drawn: a small body is drawn up to {@link #K} times
 * its true width, easing back to true size for large ones.
 */
public final class SkySizes {

    /** How many times its true width a small body is drawn. */
    public static final double K = 8.0;

    /** The true width below which a body is drawn at the full magnification. */
    private static final double KNEE = Math.toRadians(0.90);
    /** How fast the magnification falls off, in log width, above the knee. */
    private static final double DROP = 0.53;
    /** Width of the soft corner where the falloff starts. */
    private static final double SOFT_START = 0.5;
    /** Width of the soft corner where the falloff ends. */
    private static final double SOFT_END = 0.2;

    private SkySizes() {}

    public static double drawn(double trueAngle) {
        return drawn(trueAngle, K);
    }

    /** The angle a body of this true angular width is drawn at, magnified by up to {@code k}. */
    public static double drawn(double trueAngle, double k) {
        // Leaves small magnifications and non-positive widths as they are, which also keeps log
        // off values of zero or below.
        if (k <= 1 || trueAngle <= 0) return trueAngle;
        double u = Math.log(trueAngle / KNEE);
        // The log-width range over which magnification falls from k to 1. With k = 8 this is about
        // 3.92, so the falloff ends near 45° true width.
        double span = Math.log(k) / DROP;
        // The soft corners are capped at half the span so they cannot overlap when k is small.
        double w1 = Math.min(SOFT_START, span / 2), w2 = Math.min(SOFT_END, span / 2);
        double h;
        // The quadratic corners meet the straight part with equal value and slope. For example, at
        // u = w1 the corner gives w1.
        if (u <= -w1) h = 0;
        else if (u < w1) h = (u + w1) * (u + w1) / (4 * w1);
        else if (u <= span - w2) h = u;
        else if (u < span + w2) h = span - (span + w2 - u) * (span + w2 - u) / (4 * w2);
        else h = span;
        // The factor is k·e^(−DROP·h): k below the knee and 1 past the span. Example: a true 0.5°
        // gives h = 0 and is drawn at 4°.
        return trueAngle * Math.exp(Math.log(k) - DROP * h);
    }

    /**
     * A place moved nearer along its line of sight so that a body of half-width
     * {@code half} there spans its drawn width rather than its true one.
     */
    public static Vector3d drawnPlace(Vector3dc place, double half) {
        double d = place.length();
        // A viewer at or inside the body keeps the place as it is.
        if (d <= half) return new Vector3d(place);
        double seen = drawn(width(half, d));
        // Never moves the place farther out. The cap keeps the half-angle below a right angle, so
        // tan stays positive and finite.
        double nearer = Math.min(d, half / Math.tan(Math.min(seen, 3.1384510609362035) / 2));
        return new Vector3d(place).mul(nearer / d);
    }

    /** The moon's apparent area against its mean: one at the mean distance, more when nearer. */
    public static double supermoon(double moonDistance) {
        // Area goes as the inverse square of distance. For example, at MOON_MEAN·(1 − e) it is
        // about 1.12.
        double r = SolarFrame.MOON_MEAN / moonDistance;
        return r * r;
    }

    /**
     * How much a thing seen at {@code elevation} swells: one from 35 degrees up, 1.25
     * below 2 degrees, easing between.
     */
    public static double horizon(double elevation) {
        // elevation is in radians.
        return 1 + 0.25 * (1 - smooth(Math.toRadians(2), Math.toRadians(35), elevation));
    }

    /** The angular width a round disc of {@code half} blocks spans from {@code distance} out. */
    public static double width(double half, double distance) {
        return 2 * Math.atan(half / distance);
    }

    static double smooth(double from, double to, double x) {
        // from may exceed to, which gives a falling ramp. EarthAir uses it that way.
        double t = Math.max(0, Math.min(1, (x - from) / (to - from)));
        return t * t * (3 - 2 * t);
    }
}
