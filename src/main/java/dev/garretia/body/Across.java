package dev.garretia.body;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Converts points and looks between a planet's land faces and a traveller's real frame. Stateless.
 */
public final class Across {
    private Across() {}

    /**
     * A land point, carried through the planet place of the face it lies on into the seer's real frame.
     */
    public static Vec3 fromLand(PlanetBody body, Frame seer, Vec3 seen) {
        // The face is picked from x and z alone, so a point's height never changes which face it
        // is read on.
        return seer.toReal(body.fromLand(body.faceAt(seen.f_82479_, seen.f_82481_), seen.f_82479_, seen.f_82480_, seen.f_82481_));
    }

    /** A yaw on land, carried through the frame over its face into the seer's real frame; the result
        stays within half a turn of the given yaw. */
    public static float yawFromLand(PlanetBody body, Frame seer, Vec3 seen, float yaw) {
        double r = Math.toRadians(yaw);
        Vec3 look = seer.dirToReal(Frame.over(body, body.faceAt(seen.f_82479_, seen.f_82481_))
                .dirToPlanet(new Vec3(-Math.sin(r), 0.0, Math.cos(r))));
        // Yaw 0 looks along +z and yaw 90 along -x, so atan2(-x, z) undoes the look vector. For
        // example, yaw 90 gives a look of (-1, 0, 0) and atan2(1, 0) = 90.
        return yaw + Mth.m_14177_((float) Math.toDegrees(Math.atan2(-look.f_82479_, look.f_82481_)) - yaw);
    }

    /**
     * A real point in another traveller's frame, placed on the land coordinates of the face under the
     * seer.
     */
    public static Vec3 toLand(PlanetBody body, Vec3 seer, Frame seen, Vec3 seenReal) {
        // The face comes from the seer's x and z, so a traveller seen over another face is still
        // given the seer's face coordinates.
        Vector3d at = body.onFace(body.faceAt(seer.f_82479_, seer.f_82481_), seen.toPlanet(seenReal));
        return new Vec3(at.x, at.y, at.z);
    }
}
