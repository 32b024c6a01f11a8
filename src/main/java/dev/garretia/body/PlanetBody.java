package dev.garretia.body;

import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * The planet, as a body: a cube of six faces, each a square laid out on the
 * land around its own centre.
 *
 * <p>Together with {@link Face}, this answers where a spot on the land is in
 * space and the other way round, with no world and no clock.
 *
 * @param half The half-width of a face.
 */
public record PlanetBody(double half, double centreX, double centreZ)
{
    /**
     * The height of the body's surface on the land.
     */
    public static final double SEA = 63;

    /**
     * A spot on the land: the face it lies on, and where.
     */
    public record Land(Face face, double x, double y, double z)
    {
    }

    /**
     * Where this face's centre is on the land.
     */
    public double faceCentreX(Face face)
    {
        // Face squares are laid out on the land 2 * half apart. With half 1000, centre 0 and landX
        // 1, the centre is at 2000.
        return centreX + 2 * half * face.landX();
    }

    public double faceCentreZ(Face face)
    {
        return centreZ + 2 * half * face.landZ();
    }

    /**
     * Where a spot on a face's land is, from the body's centre.
     *
     * @param height Its height on the land.
     */
    public Vector3d fromLand(Face face, double x, double height, double z)
    {
        // Height SEA puts the spot exactly half from the centre along the face's up.
        return new Vector3d(face.up()).mul(half + height - SEA)
            .add(new Vector3d(face.ex()).mul(x - faceCentreX(face)))
            .add(new Vector3d(face.ez()).mul(z - faceCentreZ(face)));
    }

    /**
     * Where on the land a place is, on the face it is most over.
     */
    public Land toLand(Vector3dc p)
    {
        Face face = face(p);
        Vector3d spot = clamped(p);

        return new Land(
            face,
            faceCentreX(face) + spot.dot(face.ex()),
            height(p),
            faceCentreZ(face) + spot.dot(face.ez())
        );
    }

    /**
     * The face the place is most over; on a tie, the one found first holds.
     */
    private static Face face(Vector3dc p)
    {
        Face best = Face.TOP;

        for (Face face : Face.values())
        {
            // The 1e-9 margin makes near ties keep the earlier face, starting from TOP, so edges
            // do not flicker between faces.
            if (p.dot(face.up()) > p.dot(best.up()) + 1e-9)
            {
                best = face;
            }
        }

        return best;
    }

    /**
     * A place's height on the land: above the surface by its distance from
     * the body, or inside it by its depth under the face it is most over.
     */
    public double height(Vector3dc p)
    {
        // This is zero inside the body. Heights there fall below SEA by the depth under the face.
        double out = p.distance(clamped(p));

        return SEA + (out > 0
            ? out
            : p.dot(face(p).up()) - half);
    }

    /**
     * Which way is up from a place: straight away from the body, or the up of
     * the face it is most over when it is inside.
     */
    public Vector3d up(Vector3dc p)
    {
        Vector3d away = new Vector3d(p).sub(clamped(p));

        // Within 1e-12 of the surface the away vector has no direction, so the face's up is used
        // instead.
        return away.lengthSquared() > 1e-12
            ? away.normalize()
            : new Vector3d(face(p).up());
    }

    /**
     * Whether a place is over a face of this body rather than past an edge
     * or a corner: out of the body along at most one axis.
     */
    public boolean overAFace(Vector3dc p)
    {
        int out = 0;

        // Past two axes means beyond an edge, past three beyond a corner. Neither counts as over a
        // face.
        if (Math.abs(p.x()) > half) out++;
        if (Math.abs(p.y()) > half) out++;
        if (Math.abs(p.z()) > half) out++;

        return out <= 1;
    }

    /**
     * A place, on the land of the given face.
     */
    public Vector3d onFace(Face face, Vector3dc p)
    {
        // Nothing is clamped here, so the result may lie outside the face's square.
        return new Vector3d(
            faceCentreX(face) + p.dot(face.ex()),
            SEA + (p.dot(face.up()) - half),
            faceCentreZ(face) + p.dot(face.ez())
        );
    }

    /**
     * The point of the body nearest the place.
     */
    private Vector3d clamped(Vector3dc p)
    {
        return new Vector3d(
            Math.max(-half, Math.min(half, p.x())),
            Math.max(-half, Math.min(half, p.y())),
            Math.max(-half, Math.min(half, p.z()))
        );
    }

    /**
     * The face whose land is nearest a spot of the land.
     */
    public Face faceAt(double x, double z)
    {
        Face best = Face.TOP;
        double nearest = Double.POSITIVE_INFINITY;

        for (Face face : Face.values())
        {
            // The distance from the spot to the face's square is zero anywhere inside it. The
            // strict < below keeps the earlier face on a tie.
            double dx = Math.max(0, Math.abs(x - faceCentreX(face)) - half);
            double dz = Math.max(0, Math.abs(z - faceCentreZ(face)) - half);

            double d = dx * dx + dz * dz;

            if (d < nearest)
            {
                nearest = d;
                best = face;
            }
        }

        return best;
    }
}
