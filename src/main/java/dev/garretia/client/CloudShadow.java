package dev.garretia.client;

import dev.garretia.ClimbHeights;

import org.joml.Vector3dc;

/**
 * The shadow the cloud deck casts on the ground: how dark it is, and how far it is shifted along
 * the sun's direction.
 */
public final class CloudShadow {

    /** The steepest angle from vertical the shadow is cast at. */
    private static final double MAX_ANGLE = Math.toRadians(70.0);

    private CloudShadow() {}

    /** How dark the shadow is: strongest with the sun up, weaker in rain. */
    public static float strength(float base, float rain) {
        // The base is a fraction of a day, so this is 1 at 0 and -1 at 0.5.
        double arc = Math.cos(base * Math.PI * 2.0);
        double lift = Atmosphere.smooth(0.05, 0.3, arc);
        // Rain is clamped to 0..1. Example: full lift in full rain gives 0.35 × 0.3 = 0.105.
        return (float) (0.35 * lift * (1.0 - 0.7 * Math.min(1.0F, Math.max(0.0F, rain))));
    }

    /**
     * Where the shadow lies on a horizontal plane: shifted away from the sun by the height to the
     * cloud shell, with the angle capped at {@link #MAX_ANGLE}.
     */
    public static double[] offset(Vector3dc sunForward, double eyeY) {
        double across = Math.hypot(sunForward.x(), sunForward.z());
        // Sun straight overhead: no shift.
        if (across < 1.0e-9) return new double[]{0.0, 0.0};
        // A sun at or below the horizon uses the cap, about 2.75. For example, 200 blocks under
        // the shell this shifts the shadow about 549 blocks.
        double tan = sunForward.y() > 1e-9 ? Math.min(Math.tan(MAX_ANGLE), across / sunForward.y())
                : Math.tan(MAX_ANGLE);
        // An eye at or above the shell gives no shift.
        double reach = tan * Math.max(0.0, ClimbHeights.cloudShell() - eyeY);
        return new double[]{sunForward.x() / across * reach, sunForward.z() / across * reach};
    }
}
