/*
 * Checks the planet map data: PlanetSamples' constructor checks, its bilinear reads and its byte
 * encoding, MapStore writing to disk and refusing files that don't fit the key, and MapBaker's
 * thread count and its pass that drops lone water. `small` builds the shared fixture: half 64, a 3
 * × 3 height grid and a 4 × 4 biome grid.
 */
package dev.garretia;

import static org.junit.jupiter.api.Assertions.*;

import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The planet map: PlanetSamples' checks, encoding and interpolation, MapStore on disk, MapBaker's pure parts. */
class MapsTest {
    static final Class<IllegalArgumentException> IAE = IllegalArgumentException.class;
    static final List<ResourceLocation> PALETTE = List.of(new ResourceLocation("plains"), new ResourceLocation("x", "deep/ocean"));

    /** half 64, biome cells of 32 (4 a side), height corners every 64 (3 a side). */
    static PlanetSamples small() {
        // Floor corners row by row: a step in x adds 10 and a step in z adds 30.
        short[] floor = {10, 20, 30, 40, 50, 60, 70, 80, 90};
        short[] surface = new short[9];
        Arrays.fill(surface, (short) 63);
        boolean[] wet = new boolean[9];
        // Only the corner at (-64, -64) is wet.
        wet[0] = true;
        short[] biomes = new short[16];
        // Cell 5, in the second row and second column, uses palette entry 1.
        biomes[5] = 1;
        return new PlanetSamples(64, 32, 64, floor, surface, wet, PALETTE, biomes);
    }

    static String refusal(int half, int biomeStep, int heightStep) {
        // Every array is empty, so the message shows which check refused first.
        return assertThrows(IAE, () -> new PlanetSamples(half, biomeStep, heightStep,
            new short[0], new short[0], new boolean[0], PALETTE, new short[0])).getMessage();
    }

    @Test
    void samplesAreCheckedAndInterpolated() {
        // half 25600: biome step 50 gives 1024 cells and passes the grid check; 49 gives 1044.
        assertTrue(refusal(25600, 49, 51200).startsWith("no planet map"));
        // Step 50 gets past the grid check and fails at the arrays, which are all empty.
        assertTrue(refusal(25600, 50, 51200).startsWith("planet map arrays do not fit"));
        PlanetSamples s = small();
        short[] badBiomes = new short[16];
        // Index 2 lies past the two-entry palette, so the constructor refuses it.
        badBiomes[3] = 2;
        assertThrows(IAE, () -> new PlanetSamples(64, 32, 64, s.floor(), s.surface(), s.wet(), PALETTE, badBiomes));
        // Corners, the far edge (clamped to the last corner pair with weight 1), and halfway between.
        assertEquals(10, s.spot(-64, -64).floor(), 1e-12);
        assertEquals(90, s.spot(64, 64).floor(), 1e-12);
        // x -32 is halfway from corner 0 (floor 10) to corner 1 (floor 20), which gives 15.
        assertEquals(15, s.spot(-32, -64).floor(), 1e-12);
        // Halfway in both x and z from the only wet corner: 0.5 × 0.5 = 0.25.
        assertEquals(0.25, s.spot(-32, -32).wetness(), 1e-12);
    }

    @Test
    void samplesEncodeAndDecodeWhole() {
        PlanetSamples s = small();
        byte[] encoded = s.encode();
        PlanetSamples back = PlanetSamples.decode(encoded);
        assertArrayEquals(s.floor(), back.floor());
        assertArrayEquals(s.surface(), back.surface());
        assertArrayEquals(s.wet(), back.wet());
        assertArrayEquals(s.biomes(), back.biomes());
        assertEquals(PALETTE, back.biomePalette());
        // A single byte past the end is enough for decode to refuse.
        byte[] padded = Arrays.copyOf(encoded, encoded.length + 1);
        assertThrows(IAE, () -> PlanetSamples.decode(padded), "bytes after the stream");
        byte[] cut = Arrays.copyOf(encoded, encoded.length - 3);
        assertThrows(IAE, () -> PlanetSamples.decode(cut), "truncated");
        assertThrows(IAE, () -> PlanetSamples.decode(new byte[7_606_572]), "too large");
    }

    @Test
    void storeLoadsOnlyWhatWasBakedForTheKey(@TempDir Path dir) throws Exception {
        // Inside the temporary directory, so nothing outlives the test.
        Path file = dir.resolve("maps/TOP.bin");
        MapStore.Key key = new MapStore.Key(42, 2, 0, 0, 64, 32, 64);
        assertNull(MapStore.load(file, key), "missing");
        MapStore.save(file, key, small());
        assertArrayEquals(small().floor(), MapStore.load(file, key).floor());
        // No .tmp file is left beside the saved one.
        assertFalse(Files.exists(dir.resolve("maps/TOP.bin.tmp")));
        // Same file, another seed in the key: refused.
        assertNull(MapStore.load(file, new MapStore.Key(43, 2, 0, 0, 64, 32, 64)), "another seed");
        // The header's key matches, but the map inside was baked on another grid.
        MapStore.Key wider = new MapStore.Key(42, 2, 0, 0, 128, 32, 64);
        MapStore.save(file, wider, small());
        // The key names 128 where the saved map has half 64, so load refuses even though the
        // header matches.
        assertNull(MapStore.load(file, wider));
        // A header claiming more bytes than the file holds, a cut file, and no magic.
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            // The magic, then the seed, the six key values and a length of a million, with no map
            // bytes after them.
            out.writeInt(0x44505054);
            out.writeLong(42);
            for (int v : new int[] {2, 0, 0, 64, 32, 64, 1_000_000}) out.writeInt(v);
        }
        assertNull(MapStore.load(file, key), "length past the file");
        MapStore.save(file, key, small());
        byte[] whole = Files.readAllBytes(file);
        // The last five bytes are cut off.
        Files.write(file, Arrays.copyOf(whole, whole.length - 5));
        assertNull(MapStore.load(file, key), "cut");
        // Only the first byte of the magic is broken; the rest of the file is whole.
        whole[0] = 'X';
        Files.write(file, whole);
        assertNull(MapStore.load(file, key), "no magic");
    }

    @Test
    void bakerThreadsAndLoneWater() {
        // Given 2 or 4 the default is 1 thread, given 6 or 64 it is 2.
        assertEquals(1, MapBaker.defaultThreads(2));
        assertEquals(1, MapBaker.defaultThreads(4));
        assertEquals(2, MapBaker.defaultThreads(6));
        assertEquals(2, MapBaker.defaultThreads(64));
        // 3 corners a side: 2 and 3 touch in the array but not on the map; 7 and 8 keep each other.
        boolean[] wet = new boolean[9];
        // With 3 corners a side, index 2 ends row 0 and index 3 starts row 1, so they aren't
        // neighbours; 7 and 8 share row 2.
        wet[2] = wet[3] = wet[7] = wet[8] = true;
        boolean[] kept = new boolean[9];
        kept[7] = kept[8] = true;
        assertArrayEquals(kept, MapBaker.dropIsolatedWater(wet, 3));
        // dropIsolatedWater returns a new array and leaves its input unchanged.
        assertTrue(wet[2], "the input is left alone");
    }
}
