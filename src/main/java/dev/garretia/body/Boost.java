package dev.garretia.body;

import dev.garretia.solar.SolarFrame;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * Speeds travel through space: movement is multiplied by a factor that grows with distance from the
 * sun and is held down near each planet. The factor depends only on the place, not on who moves.
 */
public final class Boost {
    /** Blocks of distance per unit the factor grows. */
    public static final double PER = 100;

    static final double MOST_STEP = 20;

    /** How far above a planet's switch the factor climbs to its top. */
    static final double RAMP = 200;

    private Boost() {}

    /**
     * The factor movement is multiplied by at a place: the sun's term, lowered to the smallest of every
     * planet's term.
     */
    public static double factor(PlanetBody body, Vector3dc place, double timeOfDay, double days) {
        // The factor stays 1 until the distance passes this constant, then gains 1 for every PER
        // blocks. For example, 1000 blocks past it gives 1 + 1000/100 = 11.
        double factor = 1.0 + Math.max(0, place.distance(SolarFrame.sunPos(timeOfDay)) - SolarFrame.SUN_HALF) / PER;
        for (Planet planet : Planets.ALL) {
            Pose pose = planet.motion().at(timeOfDay, days);
            PlanetBody land = planet.body(body);
            // The ratio of the planet's half size to the body's scales both the per-unit distance
            // and the height the planet's term starts at.
            double size = land.half() / body.half();
            factor = Math.min(factor, over(land.height(pose.toLocal(place)), PER * size, planet.switchY(), 1500.0 * size));
        }
        return factor;
    }

    /** One planet's term: the lesser of the factor by height and the climb from the switch over the
        ramp. */
    static double over(double height, double per, double switchY, double start) {
        double pace = 1.0 + Math.max(0.0, height - start) / per;
        // The top is the pace at the end of the ramp, so climb and pace meet there. With per 100,
        // start 1500 and switchY 2000, top = 8. At height 2100, climb = 4.5 and pace = 7, so 4.5
        // is used. When switchY + RAMP is at or below start, the top is 1 and so is the term.
        double top = 1.0 + Math.max(0.0, switchY + RAMP - start) / per;
        double climb = 1.0 + Math.max(0.0, height - switchY) * (top - 1.0) / RAMP;
        return Math.min(pace, climb);
    }

    /**
     * Shifts the frame by the extra movement the factor adds. Unboosted, tiny or overlong steps leave
     * the frame as it is.
     */
    public static Frame step(Frame frame, Vec3 moved, double factor) {
        double step = moved.m_82556_();
        // A factor below 1 would make the extra negative and pull the frame back against the move,
        // so such factors are left out as well.
        if (factor <= 1.0 || step < 1e-10 || step > 400) return frame;
        // The extra is added in planet space while the real position stays. With factor 3, one
        // real block covers three blocks of planet space.
        Vector3d extra = frame.dirToPlanet(moved).mul(factor - 1.0);
        // The offset is copied because JOML's add changes its receiver, and the old frame must
        // stay as it was.
        return new Frame(new Vector3d(frame.offset()).add(extra), frame.turn());
    }
}
