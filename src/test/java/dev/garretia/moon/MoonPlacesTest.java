/*
 * Tests positions on the Moon: the round trip from latitude and longitude to land coordinates and
 * back, the F3 debug line, how the sky frame turns with height, shading helpers, and MoonRules'
 * level check. MoonLand.land and MoonLand.direction are checked against each other. The shading
 * heights are compared against MoonGround's own surface and base sampling near a crater, so the
 * per-tile and per-point paths must agree.
 */
package dev.garretia.moon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garretia.GarreTia;
import dev.garretia.body.Face;

import java.util.ArrayList;
import java.util.List;
import java.util.OptionalLong;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.WritableLevelData;

import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Where things are on the Moon: latitude and longitude, the F3 line, sky frames, sunlight and the Moon's rules. */
class MoonPlacesTest {

    @Test
    void latitudeAndLongitudeRoundTripThroughTheLand() {
        double[][] spots = {{0, 0}, {0, 90}, {30, -45}, {-60, 170}, {75, 10}, {-10, -100}};
        for (double[] s : spots) {
            double[] land = MoonLand.land(s[0], s[1]);
            Vector3d d = MoonLand.direction(land[0], land[1]);
            // Going out through land and back through direction returns each latitude and
            // longitude to within 1e-9.
            assertEquals(s[0], MoonLand.latitude(d), 1e-9);
            assertEquals(s[1], MoonLand.longitude(d), 1e-9);
        }
        // Longitude 90 is the east face's centre; north is -z.
        assertArrayEquals(new double[]{2 * MoonLand.HALF, 0}, MoonLand.land(0, 90), 1e-6);
        // A positive latitude gives negative z, since north is −z.
        assertTrue(MoonLand.land(30, 0)[1] < 0);
        // Past a face's edge the tangent warp goes on with the same value and slope.
        assertEquals(1, MoonLand.tangent(1 - 1e-9), 1e-8);
        // Just past the edge the value grows by π/2 × 1e-3, so the slope at the edge is π/2 and
        // the land is continuous across faces.
        assertEquals(Math.PI / 2 * 1e-3, MoonLand.tangent(1 + 1e-3) - 1, 1e-12);

        // The F3 line names the face and the block centre's latitude and longitude.
        double[] land = MoonLand.land(30, -45);
        // The block is taken at the floor of the land point, and the expected text uses the
        // block's centre, +0.5, not the exact spot.
        BlockPos pos = new BlockPos((int) Math.floor(land[0]), 70, (int) Math.floor(land[1]));
        Vector3d centre = MoonLand.direction(pos.m_123341_() + 0.5, pos.m_123343_() + 0.5);
        List<String> info = new ArrayList<>();
        new MoonGenerator(null).m_213600_(info, null, pos);
        // West longitude is printed as the negated value. Locale.ROOT keeps the decimal point the
        // same on every machine.
        assertEquals(List.of(String.format(java.util.Locale.ROOT, "Moon: TOP, %.2f° N, %.2f° W",
                MoonLand.latitude(centre), -MoonLand.longitude(centre))), info);
    }

    @Test
    void skyFrameTurnsFromTheSpotToTheFaceWithHeight() {
        double x = 7168 + 1000;
        double z = -500;
        // At the ground the frame without a height matches the one at BUILD_LIMIT. By SWITCH it
        // has become the face's own rotation, which the ground frame is not.
        assertTrue(MoonLand.frame(x, z).equals(MoonLand.frame(x, MoonLand.BUILD_LIMIT, z), 1e-12));
        assertTrue(Face.EAST.rotation().equals(MoonLand.frame(x, MoonLand.SWITCH, z), 1e-12));
        assertFalse(Face.EAST.rotation().equals(MoonLand.frame(x, z), 1e-6));
        // The ground's up at a face's centre is the face's own up, in the Moon's frame.
        float[][] axes = MoonShade.axes(2 * MoonLand.HALF, 0, 1, 1);
        // The second axis is the up direction; at the east face's centre it is +x.
        assertArrayEquals(new float[]{1, 0, 0}, axes[1], 1e-6F);
    }

    @Test
    void shadowsFollowTheSunsHeightAndTheGroundsHeights() {
        assertEquals(0, MoonShade.strength(-0.1));
        // Strength rises from 0 at a sun height of 0 to full at 0.25 or above, with 0.125 exactly
        // half.
        assertEquals(0.5, MoonShade.strength(0.125), 1e-12);
        assertEquals(1, MoonShade.strength(0.3));
        assertEquals(0.1, MoonShade.keep(0), 1e-7);
        assertEquals(0.35, MoonShade.keep(1), 1e-7);

        // Only the finest picture has the craters, gathered per tile as surface() finds them per point.
        MoonGround ground = new MoonGround(MoonTerrainTest.flat(0, 0, 120));
        MoonCraters.Crater c = ground.craters(0, 0, 64, 64).get(0);
        // A 24 by 24 grid with step 1 is placed on the first crater, starting 12 blocks before it.
        double x0 = Math.floor(c.x()) - 12;
        double z0 = Math.floor(c.z()) - 12;
        int n = 24;
        float[] fine = MoonShade.heights(ground, x0, z0, 1, n, true);
        float[] coarse = MoonShade.heights(ground, x0, z0, 1, n, false);
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // The arrays are laid out row by row, index j × n + i, and each value is the top
                // block plus one.
                assertEquals(MoonGround.top(ground.surface(x0 + i, z0 + j)) + 1, fine[j * n + i]);
                assertEquals(MoonGround.top(ground.base(x0 + i, z0 + j)) + 1, coarse[j * n + i]);
            }
        }
        // The fine and coarse grids must differ, which shows the crater really falls inside the
        // sampled area.
        assertFalse(java.util.Arrays.equals(fine, coarse));
    }

    @Test
    void onlyTheMoonIsTheMoon() {
        assertTrue(MoonRules.onTheMoon(level(GarreTia.MOON)));
        assertFalse(MoonRules.onTheMoon(level(Level.f_46428_)));
        // Both the overworld and the space level are rejected.
        assertFalse(MoonRules.onTheMoon(level(GarreTia.SPACE)));
    }

    private static ClientLevel level(ResourceKey<Level> key) {
        return new ClientLevel(new WritableLevelData(), key, new DimensionType(OptionalLong.empty(), -64, 384),
                new DimensionSpecialEffects.OverworldEffects());
    }
}
