package dev.garretia.solar;

import org.joml.Vector3dc;

/**
 * What an eclipse looks like: how much of the sun the moon covers, as the overlap of
 * two discs (or two squares), and the light, stars, ring and corona that follow.
 */
public final class EclipseView {

    private EclipseView() {}

    /** Kept clear, as a fraction of the whole sun: its circle less the overlap of the two. */
    public static double uncovered(double sun, double moon, double apart) {
        // sun, moon and apart are radii and a centre distance in the same units. Here the discs do
        // not touch.
        if (apart >= sun + moon) return 1;
        // The moon is at least as large as the sun and covers it entirely.
        if (apart <= moon - sun) return 0;
        double covered;
        if (apart <= sun - moon) {
            covered = moon * moon; /* the moon's disc wholly over the sun's */
        } else {
            // These are the half-angles of the overlap lens at each centre, by the law of cosines.
            // The clamps keep acos from getting NaN through rounding.
            double a = Math.acos(clamp((apart * apart + sun * sun - moon * moon) / (2 * apart * sun)));
            double b = Math.acos(clamp((apart * apart + moon * moon - sun * sun) / (2 * apart * moon)));
            // This is the lens area divided by π, like every area here. The max(0) stops rounding
            // from taking a root of a small negative.
            covered = (sun * sun * a + moon * moon * b
                    - 0.5 * Math.sqrt(Math.max(0,
                            (-apart + sun + moon) * (apart + sun - moon) * (apart - sun + moon) * (apart + sun + moon))))
                    / Math.PI;
        }
        // Example: sun 1, moon 0.5, apart 0 gives covered 0.25, so 0.75 is left clear.
        return Math.max(0, 1 - covered / (sun * sun));
    }

    /** The same for square discs, the moon's offset from the sun by {@code dx} and {@code dy}. */
    public static double uncoveredSquares(double sun, double moon, double dx, double dy) {
        // These are the overlap lengths of [−sun, sun] with [dx − moon, dx + moon], and likewise
        // on y. sun and moon are half-widths.
        double w = Math.max(0, Math.min(sun, dx + moon) - Math.max(-sun, dx - moon));
        double h = Math.max(0, Math.min(sun, dy + moon) - Math.max(-sun, dy - moon));
        // Divides by the full sun square (2·sun)². Example: sun 1, moon 1, dx 1, dy 0 gives w 1, h
        // 2, so 0.5 is clear.
        return Math.max(0, 1 - (w * h) / (4.0 * sun * sun));
    }

    /** The stars seen through the black of totality -- only near totality, only a little. */
    public static double stars(double light) {
        return 0.8 * clamp01(1 - light / 0.4);
    }

    /** Brightest at totality, gone once enough light shows. */
    public static double ring(double light) {
        return clamp01(1 - light / 0.35);
    }

    /** Bright only when almost none of the sun is left uncovered. */
    public static double corona(double uncovered) {
        double t = clamp01(uncovered / 0.06);
        // Reversed smoothstep: 1 with the sun fully covered, 0 from 0.06 uncovered up.
        return 1 - t * t * (3 - 2 * t);
    }

    /** The light falling across the world: 0.03 at totality, full with the sun clear. */
    public static double light(double uncovered) {
        // The 0.45 power lifts partial light. For example, uncovered 0.1 gives about 0.37.
        return 0.03 + 0.97 * Math.pow(Math.max(0, Math.min(1, uncovered)), 0.45);
    }

    /** The angular radius of Earth's shadow cone, seen from Earth at {@code moonDistance} blocks. */
    public static double umbra(double moonDistance) {
        // By similar triangles the shadow narrows linearly away from Earth. At MOON_MEAN it is
        // about 9,254 blocks across its half-width, an angle of about 0.012 rad.
        double r = SolarFrame.EARTH_HALF - moonDistance * (SolarFrame.SUN_HALF - SolarFrame.EARTH_HALF)
                / SolarFrame.SUN_DISTANCE;
        // Past the cone's tip, about 2.78e6 blocks out, r is negative, so the shadow's angle is 0.
        return Math.atan(Math.max(0, r) / moonDistance);
    }

    /** How deep a lunar eclipse brings the moon into Earth's shadow: 1 wholly inside, 0 outside. */
    public static double lunarDepth(Vector3dc sunDir, Vector3dc moonDir, double moonDistance) {
        // The angle is measured from the point opposite the sun. Dividing by the lengths means the
        // inputs need not be unit.
        double apart = Math.acos(clamp(-sunDir.dot(moonDir) / (sunDir.length() * moonDir.length())));
        double moon = Math.atan(SolarFrame.MOON_HALF / moonDistance);
        double shadow = umbra(moonDistance);
        // The result is 1 once the moon's disc sits wholly inside the shadow (apart ≤ shadow −
        // moon) and 0 from apart ≥ shadow + moon.
        return 1 - SkySizes.smooth(shadow - moon, shadow + moon, apart);
    }

    private static double clamp01(double x) { return Math.max(0, Math.min(1, x)); }

    private static double clamp(double x) { return Math.max(-1, Math.min(1, x)); }
}
