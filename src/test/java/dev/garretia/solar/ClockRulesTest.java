/*
 * Checks that the ways of telling a side's time agree. SolarClock's per-face table is compared
 * with SideTime's fold and shift of the vanilla time of day. SideTime's sky darkness, day-time
 * shifting and day test are worked from hand-picked fractions of a day, as are SpotSky's shift
 * from a surface normal, its sky frames, SideClocks.nextMorning and MoonClock.
 */
package dev.garretia.solar;

import static org.junit.jupiter.api.Assertions.*;

import dev.garretia.body.Face;
import dev.garretia.body.PlanetBody;

import org.joml.Vector3d;
import org.joml.Vector3dc;
import org.junit.jupiter.api.Test;

/** Each side's clock: SolarClock, SideTime, SpotSky, SideClocks.nextMorning, MoonClock. */
class ClockRulesTest {
    /**
     * A small body used only to build a sky frame for a spot on the east face.
     */
    static final PlanetBody BODY = new PlanetBody(1000, 0, 0);

    @Test
    void faceClocksAgreeWithTheSunOverEachFace() {
        // SpotSky.shift(face.up()) and SolarClock's table must tell the same time on every face.
        for (Face f : Face.values()) {
            SideTime.Shift s = SideTime.of(f);
            // Pole faces fold the sun's height to 0 at noon, while every other face keeps a noon
            // height of 1.
            assertEquals(SolarClock.isPole(f) ? 0 : 1, s.noonHeight(), 1e-12, f.name());
            for (long d : new long[] {0, 5000, 17000}) {
                double want = SolarClock.timeOfDay(d, f), got = SideTime.timeOfDay(SolarClock.vanillaTimeOfDay(d), s);
                // At the poles the fold keeps only the sun's height (0.25 or 0.75: on the horizon).
                if (SolarClock.isPole(f)) assertEquals(Math.cos(2 * Math.PI * want), Math.cos(2 * Math.PI * got), 1e-9, f + " " + d);
                else assertEquals(want, got, 1e-9, f + " " + d);
            }
        }
        // 6000 ticks gives a time of day of 0 and 18000 gives 0.5.
        assertEquals(0, SolarClock.vanillaTimeOfDay(6000), 1e-12);
        assertEquals(0.5, SolarClock.vanillaTimeOfDay(18000), 1e-12);
        // At world tick 0 the east face's local day time is 6000, a quarter of a day ahead.
        assertEquals(6000, SolarClock.localDayTime(0, Face.EAST));
        // A tick of -1 wraps into the last of the eight phases instead of going negative. Nine
        // whole days on the bottom face give phase 1.
        assertEquals(7, SolarClock.moonPhase(-1, Face.TOP));
        assertEquals(1, SolarClock.moonPhase(SolarClock.DAY * 9, Face.BOTTOM));
    }

    @Test
    void sideTimeFoldsAndShifts() {
        assertEquals(0, SideTime.skyDarken(0, 0, 0));
        assertEquals(11, SideTime.skyDarken(0.5, 0, 0));
        // The first argument alone moves darkness from 0 to 11 at 0.5, and the second alone gives
        // 3 at 1.
        assertEquals(3, SideTime.skyDarken(0, 1, 0));
        // With offset 0 and noon height 0.5, times 0 and 0.5 fold to 1/6 and 1/3.
        SideTime.Shift half = new SideTime.Shift(0, 0.5);
        assertEquals(1 / 6.0, SideTime.timeOfDay(0, half), 1e-12);
        assertEquals(1 / 3.0, SideTime.timeOfDay(0.5, half), 1e-12);
        // Past midnight the fold is mirrored, so time keeps running forward.
        assertEquals(1, SideTime.timeOfDay(0.9, half) + SideTime.timeOfDay(0.1, half), 1e-12);
        assertTrue(SideTime.timeOfDay(0.9, half) > 0.5);
        // An offset of 0.1 day moves time 0.2 to 0.25 when the noon height is 0.
        assertEquals(0.25, SideTime.timeOfDay(0.2, new SideTime.Shift(0.1, 0)), 1e-12);
        SideTime.Shift west = new SideTime.Shift(-0.25, 1);
        // The spot's time for -1000 comes out as -7000, so a negative world time is not wrapped
        // into a day.
        assertEquals(187000, SideTime.dayTime(1000, west));
        assertEquals(-7000, SideTime.dayTime(-1000, west));
        // At 6000 it is day on the top face and night on the bottom face.
        assertTrue(SideTime.isDay(6000, SideTime.of(Face.TOP), 0, 0));
        assertFalse(SideTime.isDay(6000, SideTime.of(Face.BOTTOM), 0, 0));
    }

    @Test
    void spotShiftAndSkyFrame() {
        // A straight-down normal is half a day from the top, and -0.0 must give the same shift as
        // 0.
        assertEquals(new SideTime.Shift(0.5, 1), SpotSky.shift(new Vector3d(0, -1, 0)));
        assertEquals(new SideTime.Shift(0.5, 1), SpotSky.shift(new Vector3d(-0.0, -1, 0)), "-0.5 folds onto 0.5");
        // A normal along the pole axis has no longitude, and its offset is 0.
        assertEquals(0, SpotSky.shift(new Vector3d(0, 0, 1)).offsetDays(), "on the pole axis");
        assertEquals(new SideTime.Shift(0, 1), MoonClock.at(0, 0));
        // Every sky frame stands the sky's up on the spot's normal: compass, tilted and eased.
        Vector3dc[] normals = {new Vector3d(0.3, 0.8, -0.2).normalize(), new Vector3d(0, 0, -1), new Vector3d(0.2, 0.1, -1).normalize()};
        Face[] faces = {Face.TOP, Face.NORTH, Face.NORTH};
        for (int i = 0; i < 3; i++) {
            for (double towardTop : new double[] {0, 0.5}) {
                // Each frame must carry the sky's up vector onto the spot's normal, whether or not
                // it is eased toward the top.
                Vector3d up = SpotSky.frame(normals[i], faces[i], towardTop).transform(new Vector3d(0, 1, 0));
                assertTrue(up.distance(normals[i]) < 1e-9, faces[i] + " " + normals[i] + " " + towardTop);
            }
        }
        // 1182 is exactly halfway between 864 and 1500, so smooth gives 0.5 there.
        assertEquals(0.5, SpotSky.smooth(864, 1500, 1182), 1e-12);
        // At these numbers the frame for the east spot must be the east face's own rotation.
        assertTrue(SpotSky.frame(BODY, Face.EAST, 2100, 1500, 300).equals(Face.EAST.rotation(), 1e-12));
    }

    @Test
    void nextMorningIsTheSpotsNextDawn() {
        // A spot a quarter of a day ahead is at day time 36000 at world tick 30000. Its next dawn,
        // spot time 48000, falls at world tick 42000.
        assertEquals(42000, SideClocks.nextMorning(30000, new SideTime.Shift(0.25, 1)));
        // At the moment of dawn the next morning is a whole day later, not now.
        assertEquals(24000, SideClocks.nextMorning(0, new SideTime.Shift(0, 1)), "at dawn: a whole day");
        assertEquals(0, SideClocks.nextMorning(-1000, new SideTime.Shift(0, 1)));
    }
}
