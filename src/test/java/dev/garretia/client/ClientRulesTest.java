/*
 * Tests the client's pure helpers one by one. SkyFade turns heights into fade factors,
 * StarStrength sets star brightness, PlanetShape and Curvature give horizon dip and drop,
 * KeepClouds restores a cloud setting, and MapMip counts mip levels. The last case drives
 * LatestOnly, a worker where a newer waiting job replaces an older one and a fixed pause follows
 * each run. It uses latches so the order can be checked without depending on thread timing.
 */
package dev.garretia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.CloudStatus;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The client's pure rules: fades by height, star strength, the planet's shape, kept clouds, mip levels, latest-only jobs. */
class ClientRulesTest {

    @Test
    void fadesByHeight() {
        // factor is the share of the way from the second argument to the third, clamped to 0 and
        // 1: (50 − 0) / 100 = 0.5.
        assertEquals(0, SkyFade.factor(0, 0, 100));
        assertEquals(0.5F, SkyFade.factor(50, 0, 100), 1e-6F);
        assertEquals(1, SkyFade.factor(150, 0, 100));
        // An empty or reversed range is a step at the handoff.
        assertEquals(0, SkyFade.factor(9, 10, 10));
        assertEquals(1, SkyFade.factor(10, 10, 10));
        // A reversed range from 10 down to 5 still treats 7 as past the handoff, because only its
        // start is compared.
        assertEquals(1, SkyFade.factor(7, 10, 5));
        // Handoff 200 and band 32: nothing at 152, full at 184.
        assertEquals(0, SkyFade.mapCover(152, 200, 32));
        assertEquals(1, SkyFade.mapCover(184, 200, 32));
        // A NaN handoff leaves the weather at full strength. Otherwise it reaches 0 at the handoff
        // and is back to 1 one band, 10, below it.
        assertEquals(1, SkyFade.weather(5000, Double.NaN, 10));
        assertEquals(1, SkyFade.weather(90, 100, 10));
        assertEquals(0, SkyFade.weather(100, 100, 10));
    }

    @Test
    void starStrength() {
        // In space: always full, or growing in as the planet shrinks from 60 to 15 degrees.
        assertEquals(1, StarStrength.target(StarSetting.ALWAYS, true, 0, 1, 12800, 0, 0));
        // A body of extent 12800 seen from 12800 / tan 30° fills 2 × 30° = 60°, so no stars show.
        // From 12800 / tan 7.5° it fills 15°, and every star shows.
        assertEquals(0, StarStrength.target(StarSetting.AWAY_FROM_PLANETS, true, 0, 12800 / Math.tan(Math.toRadians(30)), 12800, 0, 0), 1e-6);
        assertEquals(1, StarStrength.target(StarSetting.AWAY_FROM_PLANETS, true, 0, 12800 / Math.tan(Math.toRadians(7.5)), 12800, 0, 0), 1e-6);
        // On the ground: the night, dimmed by rain low down; high up ALWAYS adds stars, AWAY takes them.
        assertEquals(1, StarStrength.target(StarSetting.AWAY_FROM_PLANETS, false, 64, 0, 0, 1, 0));
        // At y 64 the night's 1 is wiped out by rain 1. By y 705 and above, ALWAYS gives full
        // stars even with no night or rain.
        assertEquals(0, StarStrength.target(StarSetting.ALWAYS, false, 64, 0, 0, 1, 1));
        assertEquals(1, StarStrength.target(StarSetting.ALWAYS, false, 705, 0, 0, 1, 1));
        assertEquals(1, StarStrength.target(StarSetting.ALWAYS, false, 1500, 0, 0, 0, 0));
        // High up, AWAY_FROM_PLANETS takes the stars away even at full night.
        assertEquals(0, StarStrength.target(StarSetting.AWAY_FROM_PLANETS, false, 1500, 0, 0, 1, 0));
        // The sun takes stars only away from planets, within 25 degrees in proportion to its share shown.
        assertEquals(1, StarStrength.sunLeaves(StarSetting.ALWAYS, 0, 1));
        // At 20°, inside the 25° reach, the sun removes its shown share of 0.75 and leaves 0.25.
        // At 70° it removes nothing.
        assertEquals(0.25F, StarStrength.sunLeaves(StarSetting.AWAY_FROM_PLANETS, Math.toRadians(20), 0.75), 1e-6F);
        assertEquals(1, StarStrength.sunLeaves(StarSetting.AWAY_FROM_PLANETS, Math.toRadians(70), 1));
        assertEquals(0, StarStrength.night(0));
        assertEquals(1, StarStrength.night(0.5F));
        // Easing from 0 toward 1 with a rate of 0.7 gives 1 − e⁻¹, an exponential approach. From
        // 0.999 it lands on 1 exactly, so a value this close snaps to the target.
        assertEquals(1 - Math.exp(-1), StarStrength.ease(0, 1, 0.7F), 1e-6);
        assertEquals(1, StarStrength.ease(0.999F, 1, 0.01F));
        assertEquals(0.5F, StarStrength.landed(0.75), 1e-6F);
    }

    @Test
    void planetShapeAndCurvature() {
        // The cube: a flat slab whose edge dips by the height over the distance to it.
        PlanetShape cube = PlanetShape.at(PlanetSetting.CUBE, new Vec3(0, 163, 0));
        // An eye at y 163 is 100 above the level the cube measures from, so the dip toward the
        // edge 12800 away is atan2(100, 12800).
        assertEquals(Math.atan2(100, 12800), cube.dipAt(0), 1e-12);
        assertEquals(0, cube.drop(5000, 100));
        assertEquals(10, PlanetShape.Flat.edgeDistance(0, 0, 0, 10), 1e-12);
        // Starting at x 5 and looking at angle π, toward −x, the edge at −10 is 15 away.
        assertEquals(15, PlanetShape.Flat.edgeDistance(5, 0, Math.PI, 10), 1e-12);
        PlanetShape off = PlanetShape.at(PlanetSetting.CUBE, new Vec3(13000, 163, 0));
        assertFalse(off.overPlanet());
        // Past the slab at x 13000, overPlanet is false and every direction dips straight down,
        // π/2.
        assertEquals(Math.PI / 2, off.dipAt(1), 1e-12);
        // The sphere: no dip at or below sea level, one dip for every way above it.
        assertEquals(0, PlanetShape.at(PlanetSetting.SPHERE, new Vec3(0, 40, 0)).dipAt(0));
        PlanetShape ball = PlanetShape.at(PlanetSetting.SPHERE, new Vec3(0, 1063, 0));
        // On the sphere the dip is the same in every direction, so directions 0 and 2 give equal
        // values.
        assertTrue(ball.dipAt(0) > 0 && ball.dipAt(0) == ball.dipAt(2) && ball.overPlanet());
        assertTrue(ball.drop(5000, 1000) < 0);

        // A height of 10 gives the same radius as 50, so heights below 50 do not change it.
        assertEquals(Curvature.radius(50), Curvature.radius(10));
        assertEquals(127420, Curvature.radius(50), 1e-9);
        // 250 of a 1000 span is 0.25, and 3·0.25² − 2·0.25³ = 0.15625, a smoothstep. An end below
        // the start gives 1 at once.
        assertEquals(0.15625, Curvature.roundUp(1750, 1500, 2500), 1e-12);
        assertEquals(1, Curvature.roundUp(1500, 1500, 1000));
        // Half way up, the angle radius is the harmonic mean of the two; at the top the far sphere's.
        double r = 100_000;
        assertEquals(2 / (1 / r + 1 / Curvature.FAR_ANGLE_RADIUS), Curvature.angleRadius(r, 2000, 2500), 1e-6);
        assertEquals(Curvature.FAR_SPHERE_RADIUS, Curvature.sphereRadius(r, 2500, 2500), 1e-6);
        assertEquals(0, Curvature.drop(0, 100, r, r));
        assertEquals(1, Curvature.scale(0, 100, r, r), 1e-12);
        // At height 100, the horizon angle over a sphere of radius r is acos(r / (r + 100)); the
        // result is that angle times the 2r passed in.
        assertEquals(Math.acos(r / (r + 100)) * 2 * r, Curvature.limbDistance(100, 2 * r, r), 1e-9);
        // A negative height gives no dip.
        assertEquals(0, Curvature.dip(-5, r));
    }

    @Test
    void cloudsKeptAndMipLevels() {
        assertEquals(CloudStatus.FANCY, KeepClouds.restored(CloudStatus.FANCY, CloudStatus.OFF, false));
        assertEquals(CloudStatus.OFF, KeepClouds.restored(CloudStatus.FANCY, CloudStatus.OFF, true));
        // With no saved status to restore, the current one stays.
        assertEquals(CloudStatus.OFF, KeepClouds.restored(null, CloudStatus.OFF, false));
        assertEquals(CloudStatus.FAST, KeepClouds.restored(CloudStatus.FANCY, CloudStatus.FAST, false));
        assertEquals(8, MapMip.levels(256));
        // Mip levels are the whole steps of halving down to 1: 256 gives 8, and 300 still gives 8
        // because 512 is out of reach.
        assertEquals(8, MapMip.levels(300));
        assertEquals(0, MapMip.levels(1));
    }

    @Test
    void onlyTheLatestWaitingJobRuns() throws InterruptedException {
        // The 500 is the pause in milliseconds that the worker waits between jobs.
        LatestOnly jobs = new LatestOnly("garretia-test", 500);
        List<String> ran = new CopyOnWriteArrayList<>();
        long[] at = new long[2];
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch second = new CountDownLatch(1);
        CountDownLatch last = new CountDownLatch(1);
        jobs.offer(() -> {
            ran.add("a");
            at[0] = System.nanoTime();
            started.countDown();
            await(release);
        });
        // Waiting until a has truly started makes sure b and c are offered while a job is running,
        // not before.
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // While a runs, c replaces b; it starts the pause after a.
        jobs.offer(() -> ran.add("b"));
        jobs.offer(() -> {
            ran.add("c");
            at[1] = System.nanoTime();
            second.countDown();
        });
        release.countDown();
        assertTrue(second.await(5, TimeUnit.SECONDS));
        // c must begin at least one pause after a began. 450 rather than 500 gives room for clock
        // and scheduling slack.
        assertTrue(at[1] - at[0] >= TimeUnit.MILLISECONDS.toNanos(450));
        // d waits out the pause and is cleared away; e, offered after, still runs.
        jobs.offer(() -> ran.add("d"));
        // clear drops d, which is still waiting out the pause. The worker itself keeps taking new
        // offers.
        jobs.clear();
        jobs.offer(() -> {
            ran.add("e");
            last.countDown();
        });
        assertTrue(last.await(5, TimeUnit.SECONDS));
        // b never runs because c replaced it, and d never runs because it was cleared.
        assertEquals(List.of("a", "c", "e"), ran);
    }

    private static void await(CountDownLatch latch) {
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Puts the interrupt flag back so the test thread still sees the interruption.
            Thread.currentThread().interrupt();
        }
    }
}
