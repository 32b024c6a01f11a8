/*
 * Checks the rules a traveller's frame moves by: Frame's save and load, how a frame is chosen and
 * blended, Crossing up to space and back down to land, and Turning leaning a frame's up toward a
 * target by at most a step. It also covers Spin turning frames only high over the body, and Boost
 * lengthening a step far from the ground. A frame maps real coordinates to planet coordinates
 * through an offset and a turn, and most checks confirm that a change keeps a given real
 * position's planet place.
 */
package dev.garretia.body;

import static org.junit.jupiter.api.Assertions.*;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Frame, Crossing, Turning, Spin and Boost: the rules a traveller's frame moves by. */
class FrameRulesTest {
    static final PlanetBody BODY = new PlanetBody(1000, 500, -300);

    static void near(Vec3 want, Vec3 got, String what) {
        assertTrue(want.m_82554_(got) < 1e-6, what + ": want " + want + ", got " + got);
    }

    static Frame tilted(double degrees) {
        // Offset (5, 6, 7) with a turn about x, so its up leans from planet up by exactly that
        // many degrees.
        return new Frame(new Vector3d(5, 6, 7), new Quaterniond().rotateX(Math.toRadians(degrees)));
    }

    @Test
    void frameRoundTripsAndRefusesBadSaves() {
        Frame f = new Frame(new Vector3d(3, -4, 5), new Quaterniond().rotateXYZ(0.3, -1.1, 2.0));
        Frame loaded = Frame.load(f.save());
        assertEquals(f.offset(), loaded.offset());
        assertTrue(f.turn().equals(loaded.turn(), 1e-12));
        CompoundTag tag = f.save();
        // qw set to 5 puts the quaternion far from unit length, so load returns null.
        tag.m_128347_("qw", 5);
        assertNull(Frame.load(tag), "a turn far from unit length");
        // Close enough to unit is taken and normalized.
        tag = new Frame(new Vector3d(), new Quaterniond(0, 0, 0, 1.0004)).save();
        // A length of 1.0004 is close enough to be taken; it comes back normalized.
        assertEquals(1, Frame.load(tag).turn().lengthSquared(), 1e-12);
    }

    @Test
    void forOneAndBetween() {
        Frame kept = tilted(20);
        // A frame already held is returned as it is.
        assertSame(kept, Frame.forOne(BODY, new Vec3(0, 0, 0), kept));
        // Far above TOP with no frame held, the frame laid over TOP is chosen.
        assertEquals(Frame.over(BODY, Face.TOP), Frame.forOne(BODY, new Vec3(0, 40000, 0), null));
        Vec3 low = new Vec3(700, 90, -250);
        // A low spot with no frame held reads as TOP land at the same x, y and z.
        Vector3d place = Frame.forOne(BODY, low, null).toPlanet(low);
        assertTrue(place.distance(BODY.fromLand(Face.TOP, 700, 90, -250)) < 1e-9, "low: read as TOP land");
        Frame a = tilted(0), b = new Frame(new Vector3d(100, 0, 0), new Quaterniond().rotateY(1));
        // Blending a frame with itself returns that same frame.
        assertSame(a, Frame.between(a, a, 0.5f, low));
        // Halfway: the planet place of `at` is halfway between the two.
        Vector3d mid = a.toPlanet(low).lerp(b.toPlanet(low), 0.5);
        assertTrue(Frame.between(a, b, 0.5f, low).toPlanet(low).distance(mid) < 1e-9);
        // A yaw stays within half a turn of the one given.
        assertEquals(710f, Frame.over(BODY, Face.EAST).yawOnLand(Face.EAST, 710f), 1e-3);
    }

    @Test
    void crossingUpAndDownComesBackToTheSameSpot() {
        // 100 and 50 off EAST's centre, inside its square.
        double x = BODY.faceCentreX(Face.EAST) + 100, z = BODY.faceCentreZ(Face.EAST) + 50;
        // The anchor is where the traveller stands in real space after crossing up.
        Vec3 pos = new Vec3(x, 1600, z), motion = new Vec3(0.1, 0.2, 0.3), anchor = new Vec3(4096, 65536, -8192);
        Crossing.Arrival up = Crossing.up(BODY, pos, 30f, motion, anchor);
        // The space frame puts the anchor at the planet place of the land spot the traveller left.
        assertTrue(up.frame().toPlanet(anchor).distance(BODY.fromLand(Face.EAST, x, 1600, z)) < 1e-9);
        // Switch height 1500: land y 1600 lies above it, so the y comes back unchanged.
        Crossing.Arrival down = Crossing.down(BODY, up.frame(), anchor, 30f, motion, 1500);
        assertNull(down.frame(), "arrives on land");
        near(pos, down.pos(), "back on land");
        assertEquals(30f, down.yaw(), 1e-3);
        near(motion, down.motion(), "motion");
        // Too far below the switch: with switchY 300 land y 50 is lifted to 284, x and z kept.
        Frame deep = Crossing.up(BODY, new Vec3(x, 50, z), 0f, Vec3.ZERO, anchor).frame();
        // 284 is 16 under the switch height of 300.
        near(new Vec3(x, 284, z), Crossing.down(BODY, deep, anchor, 0f, Vec3.ZERO, 300).pos(), "lifted");
    }

    @Test
    void turningLeansTowardUpByAtMostItsStep() {
        Vec3 real = new Vec3(1, 2, 3);
        Vector3d up = new Vector3d(0, 1, 0);
        Frame lean = tilted(10);
        // A 10-degree lean within a 10.5-degree allowance is left alone, the same object.
        assertSame(lean, Turning.toward(lean, real, up, Math.toRadians(10.5), 1), "lean allowed");
        double one = Math.toRadians(1);
        // No lean allowed and a 1-degree step: the lean drops from 10 degrees to 9.
        assertEquals(Math.toRadians(9), upOf(Turning.toward(lean, real, up, 0, one)).angle(up), 1e-9);
        // Upside down: no cross product, the frame's own x is the axis.
        assertEquals(Math.toRadians(179), upOf(Turning.toward(tilted(180), real, up, 0, one)).angle(up), 1e-9);
        // The turn keeps the planet place of the real position.
        assertTrue(Turning.toward(lean, real, up, 0, one).toPlanet(real).distance(lean.toPlanet(real)) < 1e-9);
        assertEquals(Math.toRadians(2), Turning.most(0.5), 1e-12);
        // High over the body the whole lean is allowed.
        assertSame(lean, Turning.step(BODY, lean, new Vec3(0, 20000, 0)));
    }

    static Vector3d upOf(Frame f) {
        return f.dirToPlanet(new Vec3(0, 1, 0));
    }

    @Test
    void spinTurnsOnlyHighUpAndShortSteps() {
        // The share is 0 at 8000 and 1 at Spin.FULL.
        assertEquals(0, Spin.share(8000));
        assertEquals(1, Spin.share(Spin.FULL));
        Frame low = tilted(0);
        Vec3 real = new Vec3(0, 2000, 0);
        assertSame(low, Spin.step(BODY, low, real, 1000, 0), "no ticks");
        assertSame(low, Spin.step(BODY, low, real, 1000, 1), "below 8000 nothing turns");
        assertSame(low, Spin.step(BODY, low, new Vec3(0, 500000, 0), 1000, Spin.MOST_TICKS + 1), "long, away from the sun");
        assertNotSame(low, Spin.step(BODY, low, new Vec3(0, 500000, 0), 1000, 1), "high up");
        // A turn about Z carries the planet place along with it.
        Frame turned = Spin.turned(tilted(30), 0.7);
        // Expected place: the old planet place turned 0.7 radians about z.
        Vector3d was = new Quaterniond().rotateZ(0.7).transform(tilted(30).toPlanet(real));
        assertTrue(turned.toPlanet(real).distance(was) < 1e-9);
    }

    @Test
    void boostFactorAndStep() {
        // The javadoc's example: top 8, at 2100 the climb 4.5 beats the pace 7.
        assertEquals(4.5, Boost.over(2100, 100, 2000, 1500), 1e-12);
        // At 2200 the whole top factor of 8 applies.
        assertEquals(8, Boost.over(2200, 100, 2000, 1500), 1e-12);
        assertEquals(1, Boost.over(5000, 100, 1000, 1500), 1e-12, "switch + ramp under start");
        assertEquals(1, Boost.factor(BODY, new Vector3d(0, 1100, 0), 0, 0), 1e-12, "near the ground");
        Frame f = Frame.over(BODY, Face.TOP);
        Vec3 step = new Vec3(1, 0, 0);
        // A factor of 1 returns the frame untouched.
        assertSame(f, Boost.step(f, step, 1));
        // A step of length 21 counts as overlong, so no boost is applied.
        assertSame(f, Boost.step(f, new Vec3(21, 0, 0), 3), "overlong");
        Frame boosted = Boost.step(f, step, 3);
        // Factor 3 on a one-block step moves the offset 2 more in x, which is the extra that the
        // boost adds.
        assertTrue(boosted.offset().distance(new Vector3d(f.offset()).add(2, 0, 0)) < 1e-9);
        // Boost.step builds a new frame and never changes the one it was given.
        assertEquals(f.offset(), Frame.over(BODY, Face.TOP).offset(), "the old frame is left alone");
    }
}
