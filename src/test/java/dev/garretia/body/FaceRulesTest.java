/*
 * Checks how PlanetBody lays the six cube faces out as land and reads them back. A land spot at
 * any height round-trips through fromLand and toLand on every face, and faceAt picks the square
 * under a land spot. Each Face's rotation carries the real axes onto the face's own axes, and
 * linesUp holds for exactly the five seams where squares side by side on the land share a cube
 * edge. The body has half 1000, and TOP's centre lies on the land at (500, -300).
 */
package dev.garretia.body;

import static org.junit.jupiter.api.Assertions.*;

import java.util.EnumSet;
import java.util.Set;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.Test;

/** The rules that rest on Face (issue 3): the land/space round trip, faceAt, rotation(), linesUp. */
class FaceRulesTest {
    static final PlanetBody BODY = new PlanetBody(1000, 500, -300);
    static final double SEA = PlanetBody.SEA;

    static void near(Vector3dc want, Vector3dc got, String what) {
        assertTrue(want.distance(got) < 1e-9, what + ": want " + want + ", got " + got);
    }

    @Test
    void landSpotRoundTripsOnEachFace() {
        for (Face f : Face.values()) {
            // Offset +300 in x and -200 in z from each face's centre, well inside its half of
            // 1000.
            double x = BODY.faceCentreX(f) + 300, z = BODY.faceCentreZ(f) - 200;
            // Above the ground (distance from the body) and below it (depth under the face).
            for (double y : new double[] {SEA + 100, SEA - 50}) {
                Vector3d p = BODY.fromLand(f, x, y, z);
                PlanetBody.Land land = BODY.toLand(p);
                assertEquals(f, land.face(), f + " at y " + y);
                assertEquals(x, land.x(), 1e-9, f + " x");
                assertEquals(y, land.y(), 1e-9, f + " y");
                assertEquals(z, land.z(), 1e-9, f + " z");
            }
        }
        // Sea level on TOP's centre is exactly half up.
        near(new Vector3d(0, 1000, 0), BODY.fromLand(Face.TOP, 500, SEA, -300), "TOP centre");
        // On the TOP/EAST edge the tie keeps TOP; a hair past the margin goes to EAST.
        assertEquals(Face.TOP, BODY.toLand(new Vector3d(1000, 1000, 0)).face());
        // The margin is tight: 1e-6 past the edge is enough to go to EAST.
        assertEquals(Face.EAST, BODY.toLand(new Vector3d(1000 + 1e-6, 1000, 0)).face());
    }

    @Test
    void faceAtFindsTheSquareUnderASpot() {
        for (Face f : Face.values()) {
            // 999 from the centre is still inside a square of half 1000.
            assertEquals(f, BODY.faceAt(BODY.faceCentreX(f) + 999, BODY.faceCentreZ(f) - 999), f.name());
        }
        // On the seam between TOP and EAST the earlier face, TOP, holds.
        assertEquals(Face.TOP, BODY.faceAt(500 + 1000, -300));
        // Off the cross, the nearest square: far beyond BOTTOM, and in the gap beside NORTH and EAST.
        assertEquals(Face.BOTTOM, BODY.faceAt(500 + 20000, -300));
        // x 2500, z -1800 falls on no square, and EAST's square is the nearest.
        assertEquals(Face.EAST, BODY.faceAt(500 + 2000, -300 - 1500));
    }

    @Test
    void rotationCarriesTheRealAxesOntoTheFace() {
        for (Face f : Face.values()) {
            Quaterniond q = f.rotation();
            // The rotation sends x, y and z onto the face's ex, up and ez.
            near(f.ex(), q.transform(new Vector3d(1, 0, 0)), f + " x");
            near(f.up(), q.transform(new Vector3d(0, 1, 0)), f + " y");
            near(f.ez(), q.transform(new Vector3d(0, 0, 1)), f + " z");
            // A fresh rotation each call: turning one in place leaves the next alone.
            q.conjugate();
            near(f.up(), f.rotation().transform(new Vector3d(0, 1, 0)), f + " fresh");
            // Frame.over lays the face's land out REAL_Y lower in the real frame, real up on the face's up.
            Frame over = Frame.over(BODY, f);
            // Real y REAL_Y + 70 should read as land height 70 on the face.
            Vec3 real = new Vec3(BODY.faceCentreX(f) + 40, Frame.REAL_Y + 70, BODY.faceCentreZ(f) - 30);
            near(BODY.fromLand(f, real.x, 70, real.z), over.toPlanet(real), f + " over");
        }
    }

    @Test
    void linesUpExactlyOnTheCrossSeams() {
        // TOP with each side face, and EAST with BOTTOM.
        Set<Set<Face>> seams = Set.of(EnumSet.of(Face.TOP, Face.EAST), EnumSet.of(Face.TOP, Face.WEST),
            EnumSet.of(Face.TOP, Face.NORTH), EnumSet.of(Face.TOP, Face.SOUTH), EnumSet.of(Face.EAST, Face.BOTTOM));
        for (Face a : Face.values()) {
            for (Face b : Face.values()) {
                // EnumSet.of(a, a) is a one-face set that no seam matches, so no face lines up
                // with itself.
                boolean seam = seams.contains(EnumSet.of(a, b));
                assertEquals(seam, a.linesUp(b), a + "/" + b);
                if (!seam) continue;
                // Walking over the seam on the land walks over the cube's edge: a spot on the shared
                // edge is the same place read from either face.
                int dx = b.landX() - a.landX(), dz = b.landZ() - a.landZ();
                // 1000 from a's centre toward b lands on the shared edge, then 400 along it: for
                // TOP and EAST with dx 1 and dz 0, x is 500 + 1000 = 1500 and z is -300 + 400 =
                // 100.
                double x = BODY.faceCentreX(a) + dx * 1000 + dz * 400, z = BODY.faceCentreZ(a) + dz * 1000 + dx * 400;
                near(BODY.fromLand(a, x, SEA, z), BODY.fromLand(b, x, SEA, z), a + "->" + b);
            }
        }
    }
}
