/*
 * Tests the Moon's terrain from its maps down to single blocks. MoonMap reads per-face sample
 * grids of heights, smoothed heights and greys. MoonGround turns those into a base height, a
 * lightness, a dust shade and a sea flag for any block position. MoonGenerator.column fills one
 * column of block states from the ground, the crater offsets and the tube hollows. The flat helper
 * builds uniform maps so every expected value can be worked by hand. registerBlocks runs before
 * any test because the column checks compare against the mod's registered blocks. The last test
 * checks that crater and tube lookups made for one chunk give the same answers as much wider
 * lookups and as the chunk's neighbours.
 */
package dev.garretia.moon;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.garretia.body.Face;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.registries.RegisterEvent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Moon's ground: map lookups, the generator's column, craters and tubes across a chunk edge. */
class MoonTerrainTest {

    /** A map the same everywhere, 17 samples a side like the shipped ice: height and smooth in metres, grey. */
    static MoonMap flat(double metres, double smooth, int grey) {
        int n = 17;
        short[][] h = new short[6][n * n];
        short[][] s = new short[6][n * n];
        byte[][] g = new byte[6][n * n];
        for (int f = 0; f < 6; f++) {
            // Heights are stored as unsigned half-metres about 32768, so 130 m becomes 32768 + 260
            // = 33028. Cast to short, that number wraps negative, and the map reads it back as
            // unsigned.
            Arrays.fill(h[f], (short) (32768 + metres * 2));
            Arrays.fill(s[f], (short) (32768 + smooth * 2));
            // A grey of 255 is stored as the byte -1 and read back unsigned as 255.
            Arrays.fill(g[f], (byte) grey);
        }
        return new MoonMap(n, h, s, g);
    }

    @BeforeAll
    static void registerBlocks() {
        // The column test reaches blocks through MoonBlocks' get() calls, so the blocks are
        // registered on a bus of their own and the register event is posted once, before any test.
        EventBus modBus = new EventBus();
        MoonBlocks.register(modBus);
        modBus.post(new RegisterEvent());
    }

    @Test
    void mapLookupsReadTheirFacesSamples() {
        // 3 x 3 samples: sample (i, j) at a = i - 1, b = j - 1.
        short[][] h = new short[6][9];
        short[][] s = new short[6][9];
        byte[][] g = new byte[6][9];
        for (int f = 0; f < 6; f++) {
            // 32768 is zero metres, so every sample of every face starts at sea level, with greys
            // left at 0.
            Arrays.fill(h[f], (short) 32768);
            Arrays.fill(s[f], (short) 32768);
        }
        // Samples are laid out with i running fastest: index 2 is i = 2, j = 0 (a = 1, b = -1),
        // index 8 is a = b = 1, and index 4 is the centre.
        int east = Face.EAST.ordinal();
        h[east][2] = (short) 34768; // a = 1, b = -1: 1000 m
        h[east][8] = (short) 65535; // a = 1, b = 1: read unsigned
        g[east][4] = (byte) 200; // the centre, read unsigned
        MoonMap map = new MoonMap(3, h, s, g);
        assertEquals(1000, map.metres(Face.EAST, 1, -1), 1e-9);
        // Halfway between a = 0 (0 m) and a = 1 (1000 m) the lookup interpolates to 500 m.
        assertEquals(500, map.metres(Face.EAST, 0.5, -1), 1e-9);
        assertEquals(16383.5, map.metres(Face.EAST, 1, 1), 1e-9);
        // Only the east face was changed, so the same spot on TOP still reads 0.
        assertEquals(0, map.metres(Face.TOP, 1, -1), 1e-9);
        assertEquals(0, map.smooth(Face.EAST, 1, -1), 1e-9);
        assertEquals(200, map.grey(Face.EAST, 0, 0), 1e-9);
        // Halfway from the centre's 200 toward the edge's 0 gives 100.
        assertEquals(100, map.grey(Face.EAST, 0.5, 0), 1e-9);

        // The shipped map: one grey grid per face, handed out as copies, and ice only at the poles.
        MoonMap shipped = MoonMap.get();
        byte[][] greys = MoonMap.greys();
        assertEquals(Face.values().length, greys.length);
        assertEquals(shipped.samples() * shipped.samples(), greys[Face.WEST.ordinal()].length);
        // Flipping a bit in the returned array must not show in the next call, so greys() hands
        // out a fresh copy each time.
        greys[0][0] ^= 1;
        assertNotEquals(greys[0][0], MoonMap.greys()[0][0]);
        assertThrows(IllegalStateException.class, () -> MoonMap.image(Face.TOP, "ice"));
        // The shipped ice is what the bake makes of the shipped map; another size names the bake.
        assertTrue(new MoonIce(MoonGround.get()).sameAs(MoonIce.baked(shipped.samples())));
        assertTrue(assertThrows(IllegalStateException.class, () -> MoonIce.baked(shipped.samples() - 1))
                .getMessage().contains("MoonIceBake"));
    }

    @Test
    void groundStretchesTheSmoothReliefAndFadesOffTheFace() {
        MoonGround ground = new MoonGround(flat(130, 100, 255));
        // Smooth 100 m and metres 130 m give (400 + 30) / 380.73 blocks over 63.
        double inside = 63 + 430 / MoonLand.METRES_PER_BLOCK;
        assertEquals(inside, ground.base(0, 0), 1e-9);
        // A full grey of 255 gives lightness exactly 1.
        assertEquals(1, ground.lightness(0, 0), 1e-12);
        // East's centre is x 7168; z 3712 lies 128 blocks past its edge, half way over FADE.
        assertEquals(0.5 * inside + 0.5 * MoonGround.madeUp(7168, 3712), ground.base(7168, 3712), 1e-9);
        // At z 3900, 316 blocks past the face edge, the map no longer counts and only madeUp is
        // left.
        assertEquals(MoonGround.madeUp(7168, 3900), ground.base(7168, 3900), 1e-9);
        // Off the face the lightness is a fixed 0.62, even though the map's grey is 255.
        assertEquals(0.62, ground.lightness(7168, 3900), 1e-12);
        // top floors its argument and clamps it to -63..318: 400.2 gives 318, -100 gives -63 and
        // 87.3 gives 87.
        assertEquals(318, MoonGround.top(400.2));
        assertEquals(-63, MoonGround.top(-100));
        assertEquals(87, MoonGround.top(87.3));

        // Grey 155 (lightness 0.497) is always shade 4 and not sea; grey 146 (0.445) dithers
        // between 3 and 4 and is sea.
        MoonGround mid = new MoonGround(flat(0, 0, 155));
        MoonGround dim = new MoonGround(flat(0, 0, 146));
        Set<Integer> midShades = new HashSet<>();
        Set<Integer> dimShades = new HashSet<>();
        // A 16 by 16 patch gives the dithering enough positions to show both shades, while sea
        // must hold at every one of them for dim and at none of them for mid.
        for (int x = 0; x < 16; x++) {
            for (int z = 0; z < 16; z++) {
                midShades.add(mid.shade(x, z));
                dimShades.add(dim.shade(x, z));
                assertTrue(dim.sea(x, z) && !mid.sea(x, z));
            }
        }
        assertEquals(Set.of(4), midShades);
        assertEquals(Set.of(3, 4), dimShades);
    }

    @Test
    void columnLaysBedrockRockAndADustSkinAndCutsTubes() {
        MoonGround light = new MoonGround(flat(130, 100, 255));
        BlockState[] out = new BlockState[MoonGenerator.HEIGHT];
        List<MoonCraters.Crater> craters = light.craters(0, 0, 16, 16);
        // The column at block (5, 7) is sampled at its centre (5.5, 7.5). Its top is the floor of
        // base height plus crater offset there.
        int top = MoonGenerator.column(light, craters, List.of(), 5, 7, out);
        assertEquals((int) Math.floor(light.base(5.5, 7.5) + MoonCraters.offset(craters, 5.5, 7.5)), top);
        // out is indexed by y - MIN_Y, so out[0] is the lowest row, which is always bedrock.
        assertTrue(out[0].m_60713_(Blocks.f_50752_));
        for (int y = MoonGenerator.MIN_Y + 1; y <= top; y++) {
            BlockState b = out[y - MoonGenerator.MIN_Y];
            // The top DUST rows are dust of the column's shade, the rock down to y -59 is
            // anorthosite, and the rows from -60 down to just above the floor may be either
            // bedrock or anorthosite.
            if (y > top - MoonGenerator.DUST) {
                assertSame(MoonBlocks.dust(light.shade(5, 7)), b);
            } else if (y > -60) {
                assertTrue(b.m_60713_(MoonBlocks.ANORTHOSITE.get()), "rock at " + y);
            } else {
                assertTrue(b.m_60713_(Blocks.f_50752_) || b.m_60713_(MoonBlocks.ANORTHOSITE.get()));
            }
        }
        // Nothing is written above the top, and those rows must stay null.
        for (int y = top + 1; y < MoonGenerator.MIN_Y + MoonGenerator.HEIGHT; y++) {
            assertNull(out[y - MoonGenerator.MIN_Y]);
        }

        // Dark plain is basalt, and a closed tube leaves a hollow inside it.
        MoonGround dark = new MoonGround(flat(0, 0, 0));
        // A tube with both depths positive is closed at both ends. Its start lies under ground,
        // where a hollow can be checked.
        MoonTubes.Tube tube = MoonTubes.in(dark, 0, 0, 4096, 4096).stream()
                .filter(t -> t.depth0() > 0 && t.depth1() > 0).findFirst().orElseThrow();
        int bx = (int) Math.floor(tube.x0());
        int bz = (int) Math.floor(tube.z0());
        // Clearing the low four bits floors to the chunk's corner even for negatives: -5 & ~15 is
        // -16.
        int cx = bx & ~15;
        int cz = bz & ~15;
        // The tubes and craters are looked up for that one chunk, as the generator would look them
        // up.
        List<MoonTubes.Tube> tubes = MoonTubes.in(dark, cx, cz, cx + 16, cz + 16);
        List<MoonCraters.Crater> dents = dark.craters(cx, cz, cx + 16, cz + 16);
        top = MoonGenerator.column(dark, dents, tubes, bx, bz, out);
        // air takes the surface height at the column centre and gives the hollow's bottom and top
        // heights. Rounding both up gives the block rows floor .. roof - 1 that must be empty.
        double[] air = MoonTubes.air(tubes, bx + 0.5, bz + 0.5, dark.base(bx + 0.5, bz + 0.5)
                + MoonCraters.offset(dents, bx + 0.5, bz + 0.5));
        int floor = (int) Math.ceil(air[0]);
        int roof = (int) Math.ceil(air[1]);
        // The hollow must lie wholly under the dust skin and be at least one block tall.
        assertTrue(roof <= top - MoonGenerator.DUST && floor < roof);
        // The block just below the floor and the block at the roof are basalt, so the hollow is
        // closed above and below.
        assertTrue(out[floor - 1 - MoonGenerator.MIN_Y].m_60713_(MoonBlocks.BASALT.get()));
        assertTrue(out[roof - MoonGenerator.MIN_Y].m_60713_(MoonBlocks.BASALT.get()));
        for (int y = floor; y < roof; y++) {
            assertNull(out[y - MoonGenerator.MIN_Y], "hollow at " + y);
        }
    }

    @Test
    void neighbouringChunksAgreeOnCratersAndTubes() {
        MoonGround g = new MoonGround(flat(0, 0, 0));
        // The test uses the first tube found in a 4096-block square. On a flat dark map, the final
        // count assertion shows that its surroundings hold both craters and hollows.
        MoonTubes.Tube tube = MoonTubes.in(g, 0, 0, 4096, 4096).get(0);
        // The square starts 128 blocks west and north of the tube's chunk and is 256 blocks wide,
        // which makes 16 by 16 chunks.
        int x0 = ((int) tube.x0() & ~15) - 128;
        int z0 = ((int) tube.z0() & ~15) - 128;
        int dents = 0;
        int hollows = 0;
        // Every chunk of a 256-block square about a tube: at each column its own box's craters and
        // tubes give what boxes reaching far past it give, and on the edge it shares with its west
        // neighbour both agree.
        for (int cz = z0; cz < z0 + 256; cz += 16) {
            // The west lists are reset at the start of each row, so the edge check is skipped for
            // the first chunk of a row.
            List<MoonCraters.Crater> westCraters = null;
            List<MoonTubes.Tube> westTubes = null;
            for (int cx = x0; cx < x0 + 256; cx += 16) {
                List<MoonCraters.Crater> craters = g.craters(cx, cz, cx + 16, cz + 16);
                List<MoonTubes.Tube> tubes = MoonTubes.in(g, cx, cz, cx + 16, cz + 16);
                // The far boxes reach 64 blocks past the chunk for craters and 400 for tubes.
                // Agreement therefore needs every crater or tube that touches the chunk to be
                // found by the chunk's own box.
                List<MoonCraters.Crater> farCraters = g.craters(cx - 64, cz - 64, cx + 80, cz + 80);
                List<MoonTubes.Tube> farTubes = MoonTubes.in(g, cx - 400, cz - 400, cx + 416, cz + 416);
                // The edge x = cx is walked in half-block steps, including both corners, with a
                // fixed surface height of 64, comparing this chunk's lists with the west
                // neighbour's lists.
                for (double z = cz; westTubes != null && z <= cz + 16; z += 0.5) {
                    assertEquals(MoonCraters.offset(westCraters, cx, z), MoonCraters.offset(craters, cx, z), 1e-9);
                    assertArrayEquals(MoonTubes.air(westTubes, cx, z, 64), MoonTubes.air(tubes, cx, z, 64));
                }
                // Every column centre of the chunk is checked against the far lists.
                for (double z = cz + 0.5; z < cz + 16; z++) {
                    for (double x = cx + 0.5; x < cx + 16; x++) {
                        double dent = MoonCraters.offset(craters, x, z);
                        double[] air = MoonTubes.air(tubes, x, z, 64);
                        assertEquals(MoonCraters.offset(farCraters, x, z), dent, 1e-9);
                        assertArrayEquals(MoonTubes.air(farTubes, x, z, 64), air, x + " " + z);
                        // These counts make the test fail if the square held no craters or no
                        // tubes, which would make every agreement empty.
                        dents += dent != 0 ? 1 : 0;
                        hollows += air != null ? 1 : 0;
                    }
                }
                westCraters = craters;
                westTubes = tubes;
            }
        }
        assertTrue(dents > 0 && hollows > 0, dents + " dents, " + hollows + " hollows");
    }
}
