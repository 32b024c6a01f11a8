/*
 * Tests SolarSky's sun coverage, stars left beside the sun, and eclipse darkening, built from
 * SolarFrame positions at chosen ticks. at builds a SolarSky.Now by hand from the sun and moon
 * positions relative to an observer, turned into the real frame. shown then measures how much of
 * the drawn sun is left. The last case sets up Minecraft's renderer, camera and level so the
 * static SolarSky methods read a known place and time.
 */
package dev.garretia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.dragonminez.client.systems.DragonSkyState;

import dev.garretia.GarreTia;
import dev.garretia.body.Face;
import dev.garretia.body.PlanetBody;
import dev.garretia.solar.SolarClock;
import dev.garretia.solar.SolarFrame;

import java.util.OptionalLong;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.WritableLevelData;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** The rules SolarSky's answers rest on: the sun shown past the Moon and the Earth, the stars left, eclipse darkening. */
class SolarSkyTest {

    /**
     * Day 84.75, midnight on the top side: a new moon close to its node, so from the bottom side,
     * under the sun, the Moon covers most of the sun.
     */
    private static final long ECLIPSE = 2_034_000;

    /**
     * A client level with only a dimension key and a day time, enough for code that checks which
     * level it is and what time it is there.
     */
    private static ClientLevel level(ResourceKey<Level> key, long dayTime) {
        WritableLevelData data = new WritableLevelData();
        data.setDayTime(dayTime);
        return new ClientLevel(data, key, new DimensionType(OptionalLong.empty(), -64, 384),
                new DimensionSpecialEffects.OverworldEffects());
    }

    /** The sky at {@code dayTime} from {@code from} in the planet's frame, turned into the real frame by {@code toReal}. */
    private static SolarSky.Now at(long dayTime, Vector3d from, Quaterniond toReal, boolean air) {
        // The sun is given as a normalised direction, while the moon is kept as a full offset so
        // its distance counts toward how big it looks.
        double t = SolarClock.vanillaTimeOfDay(dayTime);
        double days = SolarFrame.days(dayTime);
        return new SolarSky.Now(t, days, toReal, from, toReal.transform(SolarFrame.sunPos(t).sub(from)).normalize(),
                toReal.transform(SolarFrame.moonPos(t, days).sub(from)), false, 0, 0, air);
    }

    private static SolarSky.Now space(long dayTime, Vector3d from) {
        return at(dayTime, from, new Quaterniond(), false);
    }

    private static double shown(SolarSky.Now now) {
        // sunShown is given the sun SolarSky would draw, so it is measured against that disc and
        // not an ideal one.
        return SolarSky.sunShown(now, SolarSky.sunDrawn(now));
    }

    @Test
    void sunShownPastTheMoonAndTheEarth() {
        // Through the air over the bottom side, whose up (-y) the turn sets upright.
        Quaterniond upright = new Quaterniond().rotateX(Math.PI);
        // A spot below the planet's centre on the bottom side, 100 blocks out from the 12800 − 63
        // level.
        Vector3d ground = new Vector3d(0, -(12800 + 100 - 63), 0);
        double eclipsed = shown(at(ECLIPSE, ground, upright, true));
        assertTrue(eclipsed < 0.05, "eclipse leaves " + eclipsed);
        // Discs with the sphere setting, squares with the cube: a partial eclipse covers differently.
        long partial = ECLIPSE - 48 * SolarClock.DAY;
        double before = shown(at(partial, ground, upright, true));
        PlanetSetting shape = ClientOptions.planetShape();
        try {
            // The other shape setting changes the sun's outline from a disc to a square or back,
            // so the covered share must change.
            ClientOptions.setPlanetShape(shape == PlanetSetting.CUBE ? PlanetSetting.SPHERE : PlanetSetting.CUBE);
            double after = shown(at(partial, ground, upright, true));
            assertTrue(before > 0.05 && before < 0.5 && after > 0.05 && after < 0.5 && Math.abs(after - before) > 1e-3);
        } finally {
            ClientOptions.setPlanetShape(shape);
        }
        // A day later the Moon has moved well off the sun.
        assertEquals(1, shown(at(ECLIPSE + SolarClock.DAY, ground, upright, true)));

        // In space, from past the sun on the line through the Moon, the Moon behind the sun covers nothing.
        long quarter = ECLIPSE + 2 * SolarClock.DAY;
        double q = SolarClock.vanillaTimeOfDay(quarter);
        Vector3d sun = SolarFrame.sunPos(q);
        // The point lies ten sun half-sizes past the sun, on the line from the moon through the
        // sun.
        Vector3d beyond = new Vector3d(sun).sub(SolarFrame.moonPos(q, SolarFrame.days(quarter))).normalize()
                .mul(10 * SolarFrame.SUN_HALF).add(sun);
        assertEquals(1, shown(space(quarter, beyond)));
        // In space the Earth hides the sun from its night side, not from its day side.
        Vector3d night = SolarFrame.sunDir(q).mul(-30000);
        assertEquals(0, shown(space(quarter, night)));
        assertEquals(1, shown(space(quarter, night.negate())));
    }

    @Test
    void earthBehindTheSunHidesNothing() {
        // Past the sun on the line from the Earth, the sun's centre ray runs on to the Earth behind it.
        // At tick 6000 the sun stands along +y.
        assertEquals(1, shown(space(6000, new Vector3d(0, SolarFrame.SUN_DISTANCE + 10 * SolarFrame.SUN_HALF, 0))));
    }

    @Test
    void starsLeftBesideTheSun() {
        double t = SolarClock.vanillaTimeOfDay(0);
        // From the planet the sun is small and every star stays.
        assertEquals(1, SolarSky.starsLeft(space(0, new Vector3d(0, 20000, 0))));
        // A fifth of its radius over its surface the sun fills much of the sky: 0.4 are left.
        Vector3d near = SolarFrame.sunDir(t).mul(SolarFrame.SUN_DISTANCE - 1.2 * SolarFrame.SUN_HALF);
        // The observer is 1.2 sun half-sizes from the sun's centre, which is 0.2 above its
        // surface.
        assertEquals(0.4, SolarSky.starsLeft(space(0, near)), 1e-6);
    }

    @Test
    void eclipseDarkensTheOverworldSkyOnly() {
        // DragonSkyState.darkness is static, so it is reset so another mod's sky darkening does
        // not change these numbers.
        DragonSkyState.darkness = 0;
        PlanetBody body = ClientSpaceState.current().body();
        Minecraft mc = new Minecraft();
        mc.f_91063_ = new GameRenderer();
        mc.f_91063_.m_109153_().position = new Vec3(0, 100, 0);
        // Tick 6000 is noon in the overworld; with the camera over (0, 100, 0) there is no
        // eclipse.
        mc.f_91073_ = level(Level.f_46428_, 6000);
        // Noon with no eclipse: the value is left as it is.
        assertEquals(1, SolarSky.skyLight(0));
        assertEquals(0.8F, SolarSky.eclipseSkyDarken(0.8F));
        assertEquals(0, SolarSky.eclipseStars());

        mc.f_91073_ = level(Level.f_46428_, ECLIPSE);
        // The camera moves to the bottom face's centre, under the sun at the ECLIPSE tick.
        mc.f_91063_.m_109153_().position = new Vec3(body.faceCentreX(Face.BOTTOM), 100, body.faceCentreZ(Face.BOTTOM));
        float light = SolarSky.skyLight(0);
        assertTrue(light < 0.5F, "eclipse light " + light);
        // Pulled toward the night's 0.2 by the light the eclipse leaves; the night itself stays.
        assertEquals(0.2F + 0.6F * light, SolarSky.eclipseSkyDarken(0.8F), 1e-6F);
        // A sky already at 0.2 stays there, so night is not darkened further.
        assertEquals(0.2F, SolarSky.eclipseSkyDarken(0.2F), 1e-6F);
        assertTrue(SolarSky.eclipseStars() > 0);
        // The same eclipse does not darken another level's sky.
        mc.f_91073_ = level(GarreTia.MOON, ECLIPSE);
        // On the moon level the same tick and camera leave the value untouched.
        assertEquals(0.8F, SolarSky.eclipseSkyDarken(0.8F));
    }
}
