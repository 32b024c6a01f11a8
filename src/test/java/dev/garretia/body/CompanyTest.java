/*
 * Checks Company, which gathers nearby travellers into groups that share one frame. The tests
 * cover the anchor slot arithmetic, merging two travellers whose up agrees into the larger group's
 * frame, parting past a distance, easing one traveller's up toward another's, moving a traveller
 * to where its group's frame shows it, and shifting a group back to its anchor. Each test ticks a
 * fresh Company with a map from UUID to Traveller; the function passed to the constructor returns
 * a position per id, null in the first two tests.
 */
package dev.garretia.body;

import static org.junit.jupiter.api.Assertions.*;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Companies: merging, parting, easing, moving and shifting back to the anchor. */
class CompanyTest {
    static final UUID A = new UUID(0, 1), B = new UUID(0, 2);
    /**
     * Identity frame: no offset and no turn.
     */
    static final Frame PLAIN = new Frame(new Vector3d(), new Quaterniond());

    static Company.Traveller at(Vector3d place, Vec3 real, Quaterniond turn) {
        // A traveller standing at real whose frame puts it at place in planet space, turned by
        // turn.
        return new Company.Traveller(real, Frame.keeping(place, real, turn));
    }

    static Map<UUID, Company.Traveller> two(Company.Traveller b) {
        Map<UUID, Company.Traveller> m = new LinkedHashMap<>();
        // A sits at the real origin in the plain frame; the LinkedHashMap keeps A first for the
        // tie rule.
        m.put(A, new Company.Traveller(Vec3.ZERO, PLAIN));
        m.put(B, b);
        return m;
    }

    static void near(Vec3 want, Vec3 got) {
        assertTrue(want.m_82554_(got) < 1e-6, "want " + want + ", got " + got);
    }

    @Test
    void anchorSlotFromTheJavadocExample() {
        // A UUID whose mixed hash lands in slot 65: column 1, row 1.
        long k = -0x61c8864680b583ebL, inv = k;
        // Newton's step for the inverse modulo 2^64: k is odd, so k itself is right in the low 3
        // bits, and each step doubles the correct bits, from 3 to 96 in six steps, so inv × k is
        // 1.
        for (int i = 0; i < 6; i++) inv *= 2 - k * inv;
        // (65 << 52) × inv is a high word that, multiplied by k, gives back 65 << 52.
        assertEquals(new Vec3(-126976, 65536, -126976), Company.anchor(new UUID((65L << 52) * inv, 0)));
    }

    @Test
    void closeWithTheSameUpMergeAndSpreadApartPart() {
        Company c = new Company(id -> null);
        // B is 50 from A in planet space, in its own frame turned about y, far off in real space.
        Map<UUID, Company.Traveller> now = two(at(new Vector3d(0, 0, 50), new Vec3(1000, 0, 0), new Quaterniond().rotateY(0.3)));
        Map<UUID, Company.Change> changes = c.tick(now);
        // One tick is enough to merge them.
        assertEquals(c.of(A), c.of(B));
        assertFalse(changes.containsKey(A), "the larger (on a tie, the first) keeps its frame");
        Company.Change b = changes.get(B);
        // B takes A's plain frame and is placed in real space at its planet place (0, 0, 50).
        assertEquals(PLAIN, b.frame());
        near(new Vec3(0, 0, 50), b.real());
        assertTrue(b.moved());
        // B's yaw changes by minus the 0.3-radian turn of its old frame, about -17.19 degrees.
        assertEquals(-Math.toDegrees(0.3), b.yawBy(), 1e-3);
        // Spread to 300 apart (past PART): B goes off on its own.
        c.tick(two(new Company.Traveller(new Vec3(0, 0, 300), PLAIN)));
        assertNotEquals(c.of(A), c.of(B));
    }

    @Test
    void closeWithAnotherUpEasesWithinSightMoves() {
        Company c = new Company(id -> null);
        // B's up leans 10 degrees from A's, so they stay in separate groups.
        Map<UUID, Company.Change> eased = c.tick(two(at(new Vector3d(0, 0, 50), new Vec3(0, 0, 50),
            new Quaterniond().rotateX(Math.toRadians(10)))));
        assertNotEquals(c.of(A), c.of(B));
        Vector3d up = eased.get(B).frame().dirToPlanet(new Vec3(0, 1, 0));
        // One tick eases B's lean from 10 degrees to 9.
        assertEquals(Math.toRadians(9), up.angle(new Vector3d(0, 1, 0)), 1e-9);
        assertFalse(eased.get(B).moved(), "already where A's frame shows it");
        // 300 apart in planet space but 5000 in real space: moved to where A's frame shows it.
        Company.Change moved = c.tick(two(at(new Vector3d(0, 0, 300), new Vec3(5000, 0, 0), new Quaterniond()))).get(B);
        near(new Vec3(0, 0, 300), moved.real());
        assertTrue(moved.frame().toPlanet(moved.real()).distance(new Vector3d(0, 0, 300)) < 1e-9);
    }

    @Test
    void groupsDriftingFromTheirAnchorAreShiftedBack() {
        // Every id's anchor is (0, 65536, 0).
        Company c = new Company(id -> new Vec3(0, 65536, 0));
        Vec3 far = new Vec3(1000, 65536, 0);
        // A stands 1000 blocks from its anchor.
        Company.Change back = c.tick(Map.of(A, new Company.Traveller(far, PLAIN))).get(A);
        near(new Vec3(0, 65536, 0), back.real());
        assertTrue(back.frame().toPlanet(back.real()).distance(PLAIN.toPlanet(far)) < 1e-9, "planet place kept");
        // 200 blocks off is within the drift allowance, so the tick returns no changes.
        assertTrue(c.tick(Map.of(A, new Company.Traveller(new Vec3(200, 65536, 0), PLAIN))).isEmpty(), "within DRIFT");
    }
}
