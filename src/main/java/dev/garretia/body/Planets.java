package dev.garretia.body;

import dev.garretia.ClimbHeights;
import dev.garretia.moon.MoonLand;

import java.util.List;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Earth and every world that can carry the player away from it, and the one
 * question the rest of the mod asks: which of them is pulling at the player,
 * and how hard.
 */
public final class Planets {

    /** The world nothing is relative to: still and full size. */
    public static final Planet EARTH = new Planet(
            "earth", null, Planet.Motion.STILL, 1.0,
            ClimbHeights.CURVE_RATIO, ClimbHeights.HANDOFF_Y, ClimbHeights.ROUND_UP_Y, true);

    /** The moon, placed over time by {@link MoonBody#at}. */
    public static final Planet MOON = new Planet(
            "moon", MoonLand.BODY, MoonBody::at, 1.0 / 6.0,
            1396, MoonLand.SWITCH, MoonLand.SWITCH + 7980.0, false);

    /** Every planet, in one list. */
    public static final List<Planet> ALL = List.of(EARTH, MOON);

    /** How close to a world's crust counts as being pulled by it. */
    public static final double CARRIED = 8000;

    /** The height by which a world no longer carries the player along with it. */
    public static final double CARRIED_FROM = 30000;

    private Planets() {}

    /** A planet and the player's place on it: its pose, the player's frame in its axes, and the height above it. */
    public record Near(Planet planet, PlanetBody body, Pose pose, Frame local, Vector3d place, double height) {}

    /** One planet, measured: the pose of the body at that time, and the player's place in that body's axes. */
    public static Near near(Planet planet, PlanetBody earth, Frame frame, Vec3 real, double dayTime) {
        // Every planet is measured at the same day time, so the heights compared in nearest are
        // taken at one instant.
        var pose = planet.at(dayTime);
        var local = pose.local(frame);
        var body = planet.body(earth);
        var place = local.toPlanet(real);
        // The height is taken from the place in the planet's own axes, so a moving planet's crust
        // is measured where it stands now.
        return new Near(planet, body, pose, local, place, body.height(place));
    }

    /** The planet the player stands nearest to, in its own axes. */
    public static Near nearest(PlanetBody earth, Frame frame, Vec3 real, double dayTime) {
        // ALL is never empty, so best is always set and nearest never returns null.
        Near best = null;
        for (var planet : ALL) {
            var now = near(planet, earth, frame, real, dayTime);
            // Only a strictly lower height replaces best, so on a tie the earlier entry in ALL,
            // Earth, is kept.
            if (best == null || now.height() < best.height()) best = now;
        }
        return best;
    }

    /**
     * The planet whose gravity has hold of the player, or {@code null} if
     * none does.
     */
    public static Planet pulling(PlanetBody earth, Frame frame, Vec3 real, double dayTime) {
        Near near = nearest(earth, frame, real, dayTime);
        // Strictly below CARRIED: at exactly 8000 nothing pulls.
        return near.height() < CARRIED ? near.planet() : null;
    }

    /**
     * How much of the planet is still with you: {@code 1} up to
     * {@link #CARRIED}, easing out to {@code 0} by {@link #CARRIED_FROM}.
     */
    public static double carried(double height) {
        // At height 19000, t = 11000 / 22000 = 0.5 and the share is 1 - 0.25 * 2 = 0.5. At 8000 or
        // below it is 1, and at 30000 or above it is 0.
        double t = Math.max(0, Math.min(1, (height - CARRIED) / (CARRIED_FROM - CARRIED)));
        return 1 - t * t * (3 - 2 * t);
    }

    /**
     * One tick of {@link Turning} against the nearest planet, in that
     * planet's own axes and scaled by its size against Earth's.
     */
    public static Frame turn(PlanetBody earth, Frame frame, Vec3 real, double dayTime) {
        var near = nearest(earth, frame, real, dayTime);
        // The size is a ratio of half-sizes, so a body half Earth's size doubles the per-tick turn
        // cap.
        var turned = Turning.step(near.body(), near.local(), real, near.body().half() / earth.half());
        // Nothing turned: the original frame stands as it was.
        return turned == near.local() ? frame : near.pose().planet(turned);
    }

    /**
     * The frame carried along with the nearest planet's motion over the
     * last {@code ticks}, blended with the spun frame by how much of the
     * planet is still with the player.
     */
    public static Frame carry(PlanetBody earth, Frame before, Frame spun, Vec3 real, long dayTime, long ticks) {
        // A zero-tick step has no motion to carry.
        if (ticks == 0) return spun;
        // The planet is measured where the player was before the step, at the earlier time, so the
        // local place is the one the planet held then.
        var near = nearest(earth, before, real, dayTime - ticks);
        if (!near.planet().moves()) return spun; // a still planet carries nothing
        double share = carried(near.height());
        if (share <= 0) return spun;
        // The player's place in the planet's axes, put back where the planet stands now.
        var there = near.planet().at(dayTime).planet(near.local());
        // Backward or long steps, and a player held fully, take the carried frame whole; only a
        // share strictly between 0 and 1 is blended.
        if (ticks < 0 || ticks > Spin.MOST_TICKS || share >= 1) return there;
        return Frame.between(spun, there, (float) share, real);
    }
}
