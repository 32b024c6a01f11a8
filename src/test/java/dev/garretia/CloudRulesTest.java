/*
 * Checks the cloud rules against one CloudField built from seed 1234567. The cloud thresholds at a
 * rain level match percentiles of the field's own samples, the field repeats every TILE and drifts
 * with the wind, CloudSeed is rebuilt by hand, and CloudCover holds rain back only in the
 * overworld under clear sky. The last test sets ServerSpaceState's shared field, so it clears that
 * state before and after itself.
 */
package dev.garretia;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import org.junit.jupiter.api.Test;

/** CloudField's thresholds, tiling and wind; CloudSeed; CloudCover's rain rule; the server's field. */
class CloudRulesTest {
    static final CloudField FIELD = new CloudField(1234567);

    /** How many of the field's own 64 x 64 sample points have cloud overhead in this rain. */
    static int clouded(double rain) {
        int n = 0;
        // Points sit 0.37 and 0.61 of a 400-block step off the grid, over 64 steps or 25600 blocks
        // a side.
        for (int gx = 0; gx < 64; gx++)
            for (int gz = 0; gz < 64; gz++)
                if (FIELD.density((gx + 0.37) * 400, (gz + 0.61) * 400, rain) >= 0.5) n++;
        return n;
    }

    @Test
    void thresholdsAreTheFieldsOwnPercentiles() {
        // Fair: the 65th percentile, so samples from index 2662 up (1434 of 4096) are cloud.
        assertEquals(4096 - 2662, clouded(0));
        // Full rain: the 33rd percentile of coverage plus gathering, index 1351.
        assertEquals(4096 - 1351, clouded(1));
        // densityOf is 0 below the threshold and 1 above it: -5 gives 0 and 5 gives 1.
        assertEquals(0, FIELD.densityOf(-5, 0, 0));
        assertEquals(1, FIELD.densityOf(5, 0, 0));
        // A solid cloud in full rain shades to 0.55.
        assertEquals(0.55, FIELD.shadeOf(5, 1), 1e-12);
    }

    @Test
    void fieldTilesAndDriftsWithTheWind() {
        for (double[] p : new double[][] {{-1234.5, 777}, {25599, -1}, {100, 100}}) {
            // A shift of TILE in x and minus TILE in z gives the same coverage at a negative
            // point, an edge point and a plain point.
            assertEquals(FIELD.coverage(p[0], p[1]), FIELD.coverage(p[0] + CloudField.TILE, p[1] - CloudField.TILE), 1e-9);
        }
        // At time 1200 the wind has carried the field 120 in x and 36 in z: a tenth and three
        // hundredths of the time.
        assertArrayEquals(new double[] {120, 36}, CloudField.wind(1200), 1e-12);
        // Overhead samples upwind, and rounds the rain to twentieths.
        assertEquals(FIELD.density(200 - 120, 300 - 36, 0.35) >= 0.5, FIELD.overhead(200, 300, 1200, 0.37));
    }

    @Test
    void seedIsShaOfTheWorldSeedThenTheSalt() throws Exception {
        // The seed by hand: SHA-256 over the world seed's eight bytes, then the salt text, with
        // the digest's first eight bytes read big-endian as a long.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(new byte[] {0, 0, 0, 0, 0, 0, 0x30, 0x39}); // 12345, big-endian
        sha.update("garretia:cloud-seed:1".getBytes(StandardCharsets.UTF_8));
        assertEquals(ByteBuffer.wrap(sha.digest()).getLong(), CloudSeed.of(12345));
    }

    @Test
    void rainFallsUnderTheCloudInTheOverworldOnly() {
        // Outside the overworld rain is never held back, and in the overworld it falls while there
        // is no field yet.
        assertTrue(CloudCover.rainsAt(false, FIELD, 0, 0, 0, 1), "elsewhere");
        assertTrue(CloudCover.rainsAt(true, null, 0, 0, 0, 1), "no field yet");
        // The block's centre is sampled: find a block whose corner and centre differ.
        int x = 0;
        while (FIELD.overhead(x, 7.5, 99, 0.6f) == FIELD.overhead(x + 0.5, 7.5, 99, 0.6f)) x++;
        // x is now such a block, so matching the centre's answer shows that rainsAt samples x +
        // 0.5, z + 0.5.
        assertEquals(FIELD.overhead(x + 0.5, 7.5, 99, 0.6f), CloudCover.rainsAt(true, FIELD, x, 7, 99, 0.6f));
        // The state is shared, so it is cleared first to start empty and again at the end so later
        // tests find none.
        ServerSpaceState.clear();
        assertNull(ServerSpaceState.cloudField());
        ServerSpaceState.setCloudSeed(1234567);
        // The same seed gives the same field as FIELD.
        assertEquals(FIELD.coverage(9, 9), ServerSpaceState.cloudField().coverage(9, 9));
        assertEquals(12800, ServerSpaceState.body().half(), "the default body");
        ServerSpaceState.clear();
    }
}
