package dev.garretia.body;

import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * A world turning under the player: the frame is turned about the Z axis
 * by the sky's motion, depending on the player's height and distance from
 * the sun.
 */
public final class Spin {

    /** The height at which the player's share of the turning is full. */
    public static final double FULL = 100000;

    public static final double WITH_SUN = 50.0;

    /**
     * The longest step, in ticks, that is blended; longer steps take the
     * sun's turn whole or not at all.
     */
    static final long MOST_TICKS = 20;

    private Spin() {}

    /** How much of the turning is the player's: none up to 8000, full by {@link #FULL}. */
    public static double share(double height) {
        return smooth(8000.0, FULL, height);
    }

    /**
     * How much of the turning follows the sun: full near it, none by twice
     * that distance.
     */
    public static double withSun(double fromSun) {
        return 1 - smooth(6.9635E07, 1.3927E08, fromSun);
    }

    /** The frame turned by the sky's motion over the last {@code ticks}. */
    public static Frame step(PlanetBody body, Frame frame, Vec3 real, long dayTime, long ticks) {
        if (ticks == 0) return frame;
        double now = SolarClock.vanillaTimeOfDay(dayTime);
        double before = SolarClock.vanillaTimeOfDay(dayTime - ticks);
        // IEEEremainder keeps the difference within half a day either way, so a step across the
        // day's wrap turns the short way, in radians.
        double sun = 2 * Math.PI * Math.IEEEremainder(now - before, 1);
        var place = frame.toPlanet(real);
        // The distance to the sun is taken at the earlier time.
        double near = withSun(place.distance(SolarFrame.sunPos(before)));
        // Long or backward steps are not blended: the sun's turn is taken whole, or nothing.
        if (ticks < 0 || ticks > MOST_TICKS) return near >= 1 ? turned(frame, sun) : frame;
        double stars = sun + 2 * Math.PI * ticks / 2.376E06;
        // Near the sun the sun's turn is taken. Away from it, the stars' turn is scaled by the
        // height share, which is 0 below 8000.
        double amount = near * sun + (1 - near) * share(body.height(place)) * stars;
        // When nothing turns, the same frame object is returned.
        return amount == 0 ? frame : turned(frame, amount);
    }

    /** The frame turned about the Z axis: the place and the turn, both. */
    static Frame turned(Frame frame, double angle) {
        var by = new Quaterniond().rotateZ(angle);
        // The place is turned too, so the player keeps their spot relative to the Z axis.
        return new Frame(by.transform(new Vector3d(frame.offset())), new Quaterniond(by).mul(frame.turn()).normalize());
    }

    /**
     * Gives 0 at or below a and 1 at or above b. a must differ from b.
     */
    private static double smooth(double a, double b, double x) {
        double t = Math.max(0, Math.min(1, (x - a) / (b - a)));
        return t * t * (3 - 2 * t);
    }
}
