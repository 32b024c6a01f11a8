package dev.garretia.body;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * A body as Earth sees it now: where its centre stands and how its axes turn.
 *
 * <p>{@link #STILL} is the identity pose and answers without any transform.
 */
public record Pose(Vector3dc centre, Quaterniond axes) {

    /** The pose nothing is relative to, which is the common case and should not allocate. */
    public static final Pose STILL = new Pose(new Vector3d(), new Quaterniond());

    /** Earth space seen from the body: moved to its centre and off its axes, lengths kept. */
    public Vector3d toLocal(Vector3dc planet) {
        // STILL is matched by identity, so an equal pose built elsewhere takes the transform path,
        // with the same result.
        return this == STILL ? new Vector3d(planet) : axes.transformInverse(new Vector3d(planet).sub(centre));
    }

    /** A place on the body seen from Earth: the axes applied, and moved to where the body stands. */
    public Vector3d toPlanet(Vector3dc local) {
        return this == STILL ? new Vector3d(local) : axes.transform(new Vector3d(local)).add(centre);
    }

    /** An Earth frame's place and turn, re-expressed in the body's own axes. */
    public Frame local(Frame frame) {
        if (this == STILL) return frame;
        var back = new Quaterniond(axes).conjugate(); // conjugate = inverse: the quaternion is unit
        // Renormalised so that rounding cannot drift the turn off unit length over many ticks.
        return new Frame(toLocal(frame.offset()), back.mul(frame.turn()).normalize());
    }

    /** {@link #local}'s inverse. */
    public Frame planet(Frame local) {
        if (this == STILL) return local;
        // The axes are copied first, because JOML's mul changes the quaternion it is called on.
        return new Frame(toPlanet(local.offset()), new Quaterniond(axes).mul(local.turn()).normalize());
    }
}
