/*
 * Tests the planet rules with no running game. Planets decides which body pulls a position, how
 * far a moving body carries what stands on it, and which Planet a level belongs to. PlanetGravity
 * gives each entity kind its own pull and cancels part of it. Every case builds its own Frame and
 * entities from fixed positions and times, so the tests can run in any order.
 */
package dev.garretia.body;

import static org.junit.jupiter.api.Assertions.*;

import dev.garretia.GarreTia;
import dev.garretia.moon.MoonLand;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.entity.projectile.ThrownExperienceBottle;
import net.minecraft.world.entity.projectile.ThrownPotion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Planets, Planet, PlanetWorlds and PlanetGravity's pure rules. */
class PlanetsTest {
    /**
     * A still body used in place of the real Earth body; its first argument, 12800, is the extent
     * the star and shape tests also use.
     */
    static final PlanetBody EARTH = new PlanetBody(12800, 0, 0);

    /** A frame that puts real (0, REAL_Y + height, 0) that high over the moon's TOP, at day time 0. */
    static Frame overMoon() {
        // Takes the TOP-face frame of the moon's land body and moves it to where the moon stands
        // at day time 0.
        return Planets.MOON.at(0).planet(Frame.over(MoonLand.BODY, Face.TOP));
    }

    @Test
    void whoPullsAndHowMuchIsCarried() {
        Frame overEarth = Frame.over(EARTH, Face.TOP);
        // The pull reaches up to just under 8000 blocks of height: 7999 still belongs to Earth,
        // and 8000 gets null.
        assertEquals(Planets.EARTH, Planets.pulling(EARTH, overEarth, new Vec3(0, Frame.REAL_Y + 7999, 0), 0));
        assertNull(Planets.pulling(EARTH, overEarth, new Vec3(0, Frame.REAL_Y + 8000, 0), 0), "8000 exactly");
        // nearest always names a planet and a height, even where pulling might give none; here it
        // is 100, the height added over REAL_Y.
        Planets.Near moon = Planets.nearest(EARTH, overMoon(), new Vec3(0, Frame.REAL_Y + 100, 0), 0);
        assertEquals(Planets.MOON, moon.planet());
        assertEquals(100, moon.height(), 1e-6);
        // The three points fit a straight fade from 8000 to 30000: (30000 − 19000) / 22000 = 0.5.
        assertEquals(1, Planets.carried(8000));
        assertEquals(0.5, Planets.carried(19000), 1e-12);
        assertEquals(0, Planets.carried(30000));
    }

    @Test
    void carryKeepsThePlaceOnAMovingPlanet() {
        Vec3 real = new Vec3(30, Frame.REAL_Y + 100, -20);
        Frame before = overMoon();
        // With zero ticks, and with a planet that does not move, carry hands back the very same
        // Frame object, so callers can compare by identity.
        assertSame(before, Planets.carry(EARTH, before, before, real, 0, 0), "no ticks");
        Frame overEarth = Frame.over(EARTH, Face.TOP);
        assertSame(overEarth, Planets.carry(EARTH, overEarth, overEarth, real, 1, 1), "a still planet");
        Frame after = Planets.carry(EARTH, before, before, real, 1, 1);
        var was = Planets.MOON.at(0).toLocal(before.toPlanet(real));
        // The check is the point's place in the moon's own local frame, before and after one tick;
        // it must not move by more than 1e-6.
        assertTrue(Planets.MOON.at(1).toLocal(after.toPlanet(real)).distance(was) < 1e-6);
    }

    @Test
    void planetsAndTheirWorlds() {
        assertFalse(Planets.EARTH.moves());
        // moves() does not look at what the pose function returns, so a lambda that always gives
        // Pose.STILL still counts as moving.
        assertTrue(new Planet("x", null, (t, d) -> Pose.STILL, 1, 1, 1, 1, true).moves(), "an equal lambda moves");
        assertSame(Level.f_46428_, PlanetWorlds.level(Planets.EARTH));
        assertSame(GarreTia.MOON, PlanetWorlds.level(Planets.MOON));
        assertSame(Planets.MOON, PlanetWorlds.of(GarreTia.MOON));
        // The space level has no planet, so of gives null.
        assertNull(PlanetWorlds.of(GarreTia.SPACE));
    }

    @Test
    void gravityPullsAndLightens() {
        // The bottle and potion are throwables too, but have their own pull.
        assertEquals(0.07, PlanetGravity.pull(new ThrownExperienceBottle(null, null)));
        assertEquals(0.05, PlanetGravity.pull(new ThrownPotion(null, null)));
        assertEquals(0.03, PlanetGravity.pull(new ThrowableProjectile(null, null) {}));
        // A plain Entity gets a pull of zero, so lighten leaves it alone.
        assertEquals(0, PlanetGravity.pull(new Entity(null, null)));
        // An item at 0.04 with g 0.16 gains 0.0336; on the ground, without gravity, or living: nothing.
        ItemEntity falling = new ItemEntity(null, null), floating = new ItemEntity(null, null);
        ItemEntity grounded = new ItemEntity(null, null) {
            @Override public boolean m_20096_() { return true; }
        };
        floating.m_20242_(true);
        LivingEntity living = new LivingEntity(null, null) {};
        PlanetGravity.lighten(List.of(falling, grounded, floating, living), 0.16);
        // The item starts at rest and ends rising by 0.04 × (1 − 0.16) = 0.0336, which takes back
        // the share of its pull that g does not keep.
        assertEquals(0.0336, falling.m_20184_().y, 1e-12);
        for (Entity e : List.of(grounded, floating, living)) assertEquals(Vec3.ZERO, e.m_20184_());
    }
}
