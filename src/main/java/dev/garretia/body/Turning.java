package dev.garretia.body;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Turns the player's view toward a body's up as the player comes down onto
 * it, a little each tick.
 */
public final class Turning {

    /** Where a body starts standing you up. */
    public static final double BEGIN = 8000;

    /** Where it is done: no lean is left allowed below this height. */
    public static final double DONE = 4000;

    /** The largest turn per tick, for a body of Earth's size. */
    private static final double MOST = Math.toRadians(1);

    private Turning() {}

    /** Earth's own hold, at full size. */
    public static Frame step(PlanetBody body, Frame frame, Vec3 real) {
        return step(body, frame, real, 1);
    }

    /** A world's hold, with the per-tick turn scaled by the body's size against Earth's. */
    public static Frame step(PlanetBody body, Frame frame, Vec3 real, double size) {
        var here = frame.toPlanet(real);
        // The allowed lean is π at BEGIN and above and 0 at DONE and below. At 6000 it is π / 2.
        double allowed = Math.PI * Math.max(0, Math.min(1, (body.height(here) - DONE) / (BEGIN - DONE)));
        return toward(frame, real, body.up(here), allowed, most(size));
    }

    /** The cap on the turn: a smaller body turns faster. */
    static double most(double size) {
        // size must be positive. A size of 0.5 doubles the cap to 2 degrees.
        return MOST / size;
    }

    /**
     * The turn itself: toward an up, leaving as much lean as is still
     * allowed, and no more than {@code most} per tick.
     */
    static Frame toward(Frame frame, Vec3 real, Vector3d up, double allowed, double most) {
        var now = frame.dirToPlanet(new Vec3(0, 1, 0));
        // Turns only by the lean in excess of what is allowed, and never more than most.
        double turn = Math.min(most, now.angle(up) - allowed);
        // Returns the same frame object when there is nothing to turn, which Planets.turn tests by
        // identity.
        if (turn <= 1e-7) return frame;
        var axis = new Vector3d(now).cross(up);
        if (axis.lengthSquared() < 1e-12) {
            // already lined up, or pointing exactly opposite: turn about
            // the frame's own x axis instead
            axis = frame.dirToPlanet(new Vec3(1, 0, 0));
        }
        return frame.turnedAbout(real, new Quaterniond().rotateAxis(turn, axis.normalize()));
    }
}
