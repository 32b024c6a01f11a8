package dev.garretia.body;

import net.minecraft.world.phys.Vec3;

import org.joml.Vector3d;

/**
 * Conversions between land coordinates on a planet's faces and a traveller's frame in space.
 */
public final class Crossing {
    /** How far below the return height a land point may lie before it is lifted back to it. */
    private static final double DEEP = 200;

    private Crossing() {}

    /** The result of crossing between land and space. {@code frame} is null when arriving on land. */
    public record Arrival(Vec3 pos, float yaw, Vec3 motion, Frame frame) {}

    /**
     * Off land into space: the traveller is placed at the anchor, with a frame that keeps its planet
     * place under the face's turn.
     */
    public static Arrival up(PlanetBody body, Vec3 pos, float yaw, Vec3 motion, Vec3 anchor) {
        Face face = body.faceAt(pos.f_82479_, pos.f_82481_);
        // The anchor's real position is mapped to the traveller's planet place, so leaving land
        // does not shift the traveller in planet space.
        return new Arrival(anchor, yaw, motion,
                Frame.keeping(body.fromLand(face, pos.f_82479_, pos.f_82480_, pos.f_82481_), anchor, face.rotation()));
    }

    /**
     * A land point in the traveller's real frame, read on the face under the player.
     */
    public static Vec3 inSpace(PlanetBody body, Frame frame, Vec3 player, Vec3 point) {
        // The face comes from the player's x and z, not the point's, so points across a face edge
        // are read on the player's face.
        return frame.toReal(body.fromLand(body.faceAt(player.f_82479_, player.f_82481_), point.f_82479_, point.f_82480_, point.f_82481_));
    }

    /**
     * Out of space down to land: the land point under the traveller's planet place, with yaw and motion
     * turned onto the face. A point too far below the switch is lifted to sixteen blocks below it.
     */
    public static Arrival down(PlanetBody body, Frame frame, Vec3 pos, float yaw, Vec3 motion, double switchY) {
        Vector3d place = frame.toPlanet(pos);
        PlanetBody.Land land = body.toLand(place);
        // For example, with switchY 300 the return height is 284. A land y below 84 is raised to
        // 284, and any other y is kept.
        double back = switchY - 16, y = land.y() < back - DEEP ? back : land.y();
        // A null frame marks this arrival as being on land.
        return new Arrival(new Vec3(land.x(), y, land.z()), frame.yawOnLand(land.face(), yaw), onLand(land.face(), frame, motion), null);
    }

    /** A direction in the traveller's frame, on the face's land axes. */
    private static Vec3 onLand(Face face, Frame frame, Vec3 direction) {
        Vector3d d = frame.dirToPlanet(direction);
        // Takes the parts of the direction along the face's ex, up and ez axes.
        return new Vec3(d.dot(face.ex()), d.dot(face.up()), d.dot(face.ez()));
    }

    /**
     * A point near the player, on land: the player's land position plus the point's offset from the
     * player, turned onto the face's axes.
     */
    public static Vec3 onLand(PlanetBody body, Frame frame, Vec3 player, Vec3 point, double switchY) {
        // Only the position is needed here, so yaw and motion are passed as zero. The lift below
        // the switch still applies.
        Vec3 at = down(body, frame, player, 0f, Vec3.f_82478_, switchY).pos();
        // Only the offset from the player is turned onto the face; the point is never carried
        // through the frame itself.
        return at.m_82549_(onLand(body.toLand(frame.toPlanet(player)).face(), frame, point.m_82546_(player)));
    }

    /** A direction on the land axes of the face under the player. */
    public static Vec3 directionOnLand(PlanetBody body, Frame frame, Vec3 player, Vec3 direction) {
        return onLand(body.toLand(frame.toPlanet(player)).face(), frame, direction);
    }
}
