package dev.garretia.body;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * A traveller's map from the real frame to planet space: a turn, then an offset.
 */
public record Frame(Vector3d offset, Quaterniond turn) {
    /** The real height a frame over a face is laid out at. */
    public static final double REAL_Y = 65536;

    /** The frame over a face: the face's turn, with the face's land laid out {@link #REAL_Y} lower
        in the real frame. */
    public static Frame over(PlanetBody body, Face face) {
        // The real origin maps to the face's land point at y = -REAL_Y.
        return new Frame(body.fromLand(face, 0, -REAL_Y, 0), face.rotation());
    }

    /**
     * The kept frame if there is one; otherwise the frame over the top face when high up, or one that
     * keeps the top face's land place of the real position.
     */
    public static Frame forOne(PlanetBody body, Vec3 real, @Nullable Frame kept) {
        if (kept != null) return kept;
        // Above half of REAL_Y the traveller is taken to be in space. Below that, the real
        // coordinates are read as top face land coordinates.
        return real.f_82480_ > 32768 ? over(body, Face.TOP) : keeping(body.fromLand(Face.TOP, real.f_82479_, real.f_82480_, real.f_82481_), real, Face.TOP.rotation());
    }

    /** A real-frame coordinate in planet space. */
    public Vector3d toPlanet(Vec3 real) {
        // planet = turn * real + offset. The turn writes into the new vector and does not touch
        // the argument.
        return dirToPlanet(real).add(offset);
    }

    /** A planet-space coordinate in the real frame. */
    public Vec3 toReal(Vector3dc planet) {
        // The inverse of toPlanet: subtract the offset, then undo the turn. The round trip returns
        // the same point, up to rounding, while the turn has unit length.
        return dirToReal(new Vector3d(planet).sub(offset));
    }

    /** A direction carried up to planet space. */
    public Vector3d dirToPlanet(Vec3 real) {
        // JOML's transform writes its result into the vector it is given, so a new one is built
        // here.
        return turn.transform(new Vector3d(real.f_82479_, real.f_82480_, real.f_82481_));
    }

    /** A direction carried down to the real frame. */
    public Vec3 dirToReal(Vector3dc planet) {
        Vector3d v = turn.transformInverse(new Vector3d(planet));
        return new Vec3(v.x, v.y, v.z);
    }

    /**
     * This frame turned further, keeping the planet place of the given real position.
     */
    public Frame turnedAbout(Vec3 real, Quaterniond by) {
        // The turn is copied so the caller's quaternion is left alone. It is applied after this
        // frame's turn, and normalize stops the length drifting over repeated turns.
        Quaterniond turned = new Quaterniond(by).mul(turn).normalize();
        return keeping(toPlanet(real), real, turned);
    }

    /** The frame with this turn that carries the real position to the planet place. */
    public static Frame keeping(Vector3dc place, Vec3 real, Quaterniond turn) {
        // offset = place - turn * real, so toPlanet(real) gives back exactly the place.
        return new Frame(new Vector3d(place).sub(turn.transform(new Vector3d(real.f_82479_, real.f_82480_, real.f_82481_))), turn);
    }

    /**
     * A frame between two frames at {@code t}: the planet places of {@code at} interpolated, the turns
     * slerped.
     */
    public static Frame between(Frame a, Frame b, float t, Vec3 at) {
        // The same object gives the same frame, so the slerp is skipped.
        if (a == b) return b;
        // Both frames are read at the same real position, so that position lands on the
        // interpolated planet place.
        return keeping(a.toPlanet(at).lerp(b.toPlanet(at), t), at, new Quaterniond(a.turn).slerp(b.turn, t));
    }

    /**
     * A yaw in this frame, as a yaw on the face's land axes; the result stays within half a turn of the
     * given yaw.
     */
    public float yawOnLand(Face face, float yaw) {
        double r = Math.toRadians(yaw);
        Vector3d look = dirToPlanet(new Vec3(-Math.sin(r), 0, Math.cos(r)));
        // The look is projected onto the face's land axes and turned back into a yaw with the
        // atan2(-x, z) convention.
        double onLand = Math.toDegrees(Math.atan2(-look.dot(face.ex()), look.dot(face.ez())));
        return yaw + Mth.m_14177_((float) (onLand - yaw));
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // These keys must match the ones load reads.
        tag.m_128347_("x", offset.x);
        tag.m_128347_("y", offset.y);
        tag.m_128347_("z", offset.z);
        tag.m_128347_("qx", turn.x);
        tag.m_128347_("qy", turn.y);
        tag.m_128347_("qz", turn.z);
        tag.m_128347_("qw", turn.w);
        return tag;
    }

    /** Null where the stored frame is not finite or its turn is not close to unit length. */
    @Nullable
    public static Frame load(CompoundTag tag) {
        Quaterniond turn = new Quaterniond(tag.m_128459_("qx"), tag.m_128459_("qy"), tag.m_128459_("qz"), tag.m_128459_("qw"));
        Vector3d offset = new Vector3d(tag.m_128459_("x"), tag.m_128459_("y"), tag.m_128459_("z"));
        // A turn that passes the check is normalized, so the stored error of up to 1e-3 in squared
        // length does not carry over.
        return new Frame(offset, turn).valid() ? new Frame(offset, turn.normalize()) : null;
    }

    public boolean valid() {
        return offset.isFinite() && turn.isFinite() && Math.abs(turn.lengthSquared() - 1) < 1e-3;
    }
}
