package dev.garretia.solar;

import org.joml.Vector3d;

/**
 * The frame the sun and moon move in, centred on the planet: the sun turning with
 * the day, and the moon on an eccentric orbit tilted from it.
 */
public final class SolarFrame {

    private SolarFrame() {}

    /** Half the planet's width. */
    public static final double EARTH_HALF = 12_800.0;

    /** Half the moon's width. */
    public static final double MOON_HALF = 3_584.0;

    /** Half the sun's width. */
    public static final double SUN_HALF = 1.3927e6;

    /** How far the sun is. */
    public static final double SUN_DISTANCE = 2.992e8;

    /** The mean moon distance. */
    public static final double MOON_MEAN = 768_800.0;

    /** The eccentricity of the moon's orbit. */
    public static final double MOON_ECCENTRICITY = 0.0549;

    /** Days in a year. */
    public static final double YEAR_DAYS = 99.0;

    /** One synodic period is eight days: one phase a day. */
    public static final double SYNODIC_DAYS = 8.0;

    /** The sidereal period in days. */
    public static final double SIDEREAL_DAYS = 7.401869158878504;

    /** The anomalistic period in days. */
    public static final double ANOMALISTIC_DAYS = 7.464_690_863_036_986;

    /** The orbital plane's tilt. */
    public static final double TILT = Math.toRadians(5.0);

    /** The ascending node's angle. */
    public static final double NODE = Math.toRadians(50.0);

    /** The moon's anomaly at day zero. */
    public static final double ANOMALY_AT_ZERO = Math.toRadians(200.0);

    private static final double TAU = Math.PI * 2;

    /** The world day time in days. */
    public static double days(long dayTime) {
        return dayTime / (double) SolarClock.DAY;
    }

    /** The direction to the sun at a time of day. */
    public static Vector3d sunDir(double timeOfDay) {
        double p = timeOfDay * TAU;
        // At time 0 the sun lies along +y and turns in the xy plane. At 0.25 it lies along −x.
        return new Vector3d(-Math.sin(p), Math.cos(p), 0.0);
    }

    /** The stars' turn: the sun's turn plus one turn a year. */
    public static double starAngle(double timeOfDay, double days) {
        return (timeOfDay + days / YEAR_DAYS) * TAU;
    }

    /** The angle from the sun to the moon: a whole turn each synodic period. */
    public static double elongation(double days) {
        // At day 0.75 the elongation is π, with the moon opposite the sun. It advances by π/4 each
        // day.
        return Math.PI + TAU * (days - 0.75) / SYNODIC_DAYS;
    }

    /** The direction to the moon: the sun's, turned back by the elongation and tilted by the orbit. */
    public static Vector3d moonDir(double timeOfDay, double days) {
        double e = elongation(days);
        double along = timeOfDay * TAU - e;
        double fromNode = -e - TAU * days / YEAR_DAYS - NODE;
        // |beta| never exceeds TILT, so the moon's z stays within sin 5°.
        double beta = Math.asin(Math.sin(TILT) * Math.sin(fromNode));
        return new Vector3d(
                -Math.sin(along) * Math.cos(beta), Math.cos(along) * Math.cos(beta), Math.sin(beta));
    }

    /** The moon's distance at {@code days}, varying with the cosine of its anomaly. */
    public static double moonDistance(double days) {
        double m = TAU * days / ANOMALISTIC_DAYS + ANOMALY_AT_ZERO;
        // The distance ranges from about 726,593 to 811,007 blocks and is nearest at anomaly 0.
        return MOON_MEAN * (1 - MOON_ECCENTRICITY * Math.cos(m));
    }

    /** The moon's position in the world's frame, at the eccentric distance. */
    public static Vector3d moonPos(double timeOfDay, double days) {
        // moonDir is a unit vector, so the length is moonDistance.
        return moonDir(timeOfDay, days).mul(moonDistance(days));
    }

    /** The sun's position in the world's frame. */
    public static Vector3d sunPos(double timeOfDay) {
        return sunDir(timeOfDay).mul(SUN_DISTANCE);
    }
}
