/*
 * Describes each cube face by where its square lies on the flat land and by three unit axes: its
 * land x, its outward normal and its land z, in the cube's frame. rotation() builds a quaternion
 * from those axes. linesUp() uses the same axes to test whether two squares that touch on the land
 * also touch on the cube. Accessors return the shared constant vectors through read-only views.
 */
package dev.garretia.body;

import org.joml.Matrix3d;
import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;

/**
 * The six faces of a cube body, laid out on the land as a cross: the top in
 * the middle, east, west, north and south around it, the bottom beyond east.
 *
 * <p>Each face has its outward normal {@link #up()} and its land axes
 * {@link #ex()} and {@link #ez()}; walking off the top's square onto a
 * neighbour's walks over the cube's edge between them.
 */
public enum Face
{
    TOP(0, 0, new Vector3d(1, 0, 0), new Vector3d(0, 1, 0), new Vector3d(0, 0, 1)),
    BOTTOM(2, 0, new Vector3d(-1, 0, 0), new Vector3d(0, -1, 0), new Vector3d(0, 0, 1)),
    NORTH(0, -1, new Vector3d(1, 0, 0), new Vector3d(0, 0, -1), new Vector3d(0, 1, 0)),
    SOUTH(0, 1, new Vector3d(1, 0, 0), new Vector3d(0, 0, 1), new Vector3d(0, -1, 0)),
    EAST(1, 0, new Vector3d(0, -1, 0), new Vector3d(1, 0, 0), new Vector3d(0, 0, 1)),
    WEST(-1, 0, new Vector3d(0, 1, 0), new Vector3d(-1, 0, 0), new Vector3d(0, 0, 1));

    private final int landX;
    private final int landZ;
    private final Vector3dc ex;
    private final Vector3dc up;
    private final Vector3dc ez;

    Face(int landX, int landZ, Vector3dc ex, Vector3dc up, Vector3dc ez)
    {
        this.landX = landX;
        this.landZ = landZ;
        this.ex = ex;
        this.up = up;
        this.ez = ez;
    }

    /**
     * The outward normal.
     */
    public Vector3dc up()
    {
        return up;
    }

    /**
     * The direction of the land's x on this face.
     */
    public Vector3dc ex()
    {
        return ex;
    }

    /**
     * The direction of the land's z on this face.
     */
    public Vector3dc ez()
    {
        return ez;
    }

    /**
     * The cell of this face's square on the land, in steps of 2 x half.
     */
    public int landX()
    {
        return landX;
    }

    public int landZ()
    {
        return landZ;
    }

    /**
     * A fresh rotation carrying x onto {@link #ex()}, y onto {@link #up()}
     * and z onto {@link #ez()}.
     */
    public Quaterniond rotation()
    {
        // Each triple is right-handed (ex × up = ez, e.g. EAST: (0,−1,0) × (1,0,0) = (0,0,1)), so
        // the columns form a proper rotation that setFromNormalized can take.
        return new Quaterniond().setFromNormalized(new Matrix3d(ex, up, ez));
    }

    /**
     * Whether the two squares meet on the land along the edge the faces share
     * on the cube, so the ground runs on across that seam.
     */
    public boolean linesUp(Face other)
    {
        int dx = other.landX - landX;
        int dz = other.landZ - landZ;

        // Only squares one step apart, side by side, can share an edge; diagonal or farther cells
        // stop here.
        if (Math.abs(dx) + Math.abs(dz) != 1)
        {
            return false;
        }

        // The middle of the shared edge, seen from each face, must be the same place.
        Vector3d mine = new Vector3d(up).fma(dx, ex).fma(dz, ez);
        Vector3d theirs = new Vector3d(other.up).fma(-dx, other.ex).fma(-dz, other.ez);

        // TOP to EAST: TOP gives (0,1,0) + (1,0,0) = (1,1,0), EAST gives (1,0,0) − (0,−1,0) =
        // (1,1,0), so they line up; the vectors are whole numbers, so a match is exact.
        return mine.distanceSquared(theirs) < 1e-12;
    }
}
