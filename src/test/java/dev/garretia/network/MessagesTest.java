/*
 * Round-trips each server-to-client message through encode and decode on a heap buffer, and
 * hand-writes malformed buffers to check that decode refuses them. It also checks LandmarkS2C's
 * name length limit and CRC helpers, and PlanetMapS2C's splitting of a face's bytes into numbered
 * parts and joining them back. The wrote helper runs an encode method reference into a new buffer
 * whose read position is still at the start, so decode reads exactly what encode wrote.
 */
package dev.garretia.network;

import static org.junit.jupiter.api.Assertions.*;

import dev.garretia.body.Face;
import dev.garretia.body.Frame;
import dev.garretia.body.PlanetBody;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaterniond;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Each message's encode/decode round trip through a FriendlyByteBuf, and decode's refusals. */
class MessagesTest {
    static final Class<IllegalArgumentException> IAE = IllegalArgumentException.class;

    static FriendlyByteBuf buf() {
        // Unpooled.buffer grows as it is written, so no message size has to be known in advance.
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    static FriendlyByteBuf wrote(Consumer<FriendlyByteBuf> encode) {
        FriendlyByteBuf buf = buf();
        encode.accept(buf);
        return buf;
    }

    @Test
    void roundTrips() {
        AcrossS2C across = new AcrossS2C(new UUID(7, -9), new Vec3(1.5, -2, 3e6), 10f, -20f, 30f);
        // Messages are compared with equals, so every field must come back unchanged. The position
        // uses a negative y and a value of 3e6 to exercise sign and size.
        assertEquals(across, AcrossS2C.decode(wrote(across::encode)));
        BodyS2C body = new BodyS2C(new PlanetBody(12800, -3e7, 123.5));
        assertEquals(body, BodyS2C.decode(wrote(body::encode)));
        FrameS2C frame = new FrameS2C(300, new Frame(new Vector3d(1, 2, 3), new Quaterniond().rotateY(1)), true, true, -45f, -5, 1L << 40);
        assertEquals(frame, FrameS2C.decode(wrote(frame::encode)));
        // Long.MIN_VALUE checks that the full 64-bit range survives.
        assertEquals(new SkyS2C(Long.MIN_VALUE), SkyS2C.decode(wrote(new SkyS2C(Long.MIN_VALUE)::encode)));
        // The pillar position is optional: both a real position and null must survive the round
        // trip.
        for (BlockPos pillar : new BlockPos[] {new BlockPos(-5, -60, 9), null}) {
            LandmarkS2C mark = new LandmarkS2C(new ResourceLocation("dragonminez", "lookout/top"), -1,
                new BlockPos(100, 320, -2000), Rotation.COUNTERCLOCKWISE_90, pillar, LandmarkS2C.NO_SHAFT,
                ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation("dragonminez", "lookout")));
            assertEquals(mark, LandmarkS2C.decode(wrote(mark::encode)));
        }
        PlanetMapS2C map = new PlanetMapS2C(Face.WEST, 2, 3, new byte[] {1, -2, 3});
        PlanetMapS2C back = PlanetMapS2C.decode(wrote(map::encode));
        // The face and the part numbers are compared as a list, and the bytes by content, so the
        // array's identity does not matter.
        assertEquals(List.of(Face.WEST, 2, 3), List.of(back.face(), back.part(), back.parts()));
        assertArrayEquals(map.data(), back.data());
    }

    @Test
    void decodeRefusesWhatCannotBe() {
        // A NaN in the position is refused at decode, not when the message is built.
        assertThrows(IAE, () -> AcrossS2C.decode(wrote(
            new AcrossS2C(new UUID(1, 1), new Vec3(Double.NaN, 0, 0), 0, 0, 0)::encode)));
        // Each row is three raw doubles in BodyS2C's wire order, and each holds one value decode
        // refuses: 0.5 first, NaN first or second, or 3.0001e7 third.
        for (double[] b : new double[][] {{0.5, 0, 0}, {Double.NaN, 0, 0}, {100, 0, 3.0001e7}, {100, Double.NaN, 0}}) {
            FriendlyByteBuf buf = buf().writeDouble(b[0]).writeDouble(b[1]).writeDouble(b[2]);
            assertThrows(IAE, () -> BodyS2C.decode(buf), Arrays.toString(b));
        }
        // A quaternion of length 2 is not a rotation, and the frame carrying it is refused. A NaN
        // float in the longer constructor is refused too.
        assertThrows(IAE, () -> FrameS2C.decode(wrote(
            new FrameS2C(1, new Frame(new Vector3d(), new Quaterniond(0, 0, 0, 2)), false, 0, 0)::encode)));
        assertThrows(IAE, () -> FrameS2C.decode(wrote(
            new FrameS2C(1, new Frame(new Vector3d(), new Quaterniond()), false, false, Float.NaN, 0, 0)::encode)));
        // The face's ordinal is checked: 6 and a byte read back as -1 are no side.
        for (int side : new int[] {6, 255}) {
            // The wire layout is a face byte, part, part count, then the data bytes. Part 0 of 1
            // is valid, so only the side can be at fault here.
            FriendlyByteBuf buf = buf().writeByte(side).writeInt(0).writeInt(1).m_130087_(new byte[0]);
            assertThrows(IAE, () -> PlanetMapS2C.decode(buf), "side " + side);
        }
        // A length claiming more bytes than arrived.
        FriendlyByteBuf shortBuf = buf().writeByte(0).writeInt(0).writeInt(1).m_130130_(10).writeInt(0);
        assertThrows(IAE, () -> PlanetMapS2C.decode(shortBuf));
        // Part numbers off the wire go through the constructor's checks.
        FriendlyByteBuf badPart = buf().writeByte(0).writeInt(1).writeInt(1).m_130087_(new byte[0]);
        assertThrows(IAE, () -> PlanetMapS2C.decode(badPart));
        // A name that is not a name is refused with a DecoderException.
        FriendlyByteBuf badName = buf().m_130070_("Not A:Name!");
        assertThrows(DecoderException.class, () -> LandmarkS2C.decode(badName));
    }

    @Test
    void landmarkNamesAndCrcs() throws IOException {
        // The path is 254 characters, so "x:" plus path is 256 characters, the longest that may be
        // sent. One more character is refused.
        String path = "a".repeat(256 - "x:".length());
        assertTrue(LandmarkS2C.mayBeSent(new ResourceLocation("x", path)));
        assertFalse(LandmarkS2C.mayBeSent(new ResourceLocation("x", path + "a")));
        byte[] file = "the lookout".getBytes();
        // The byte-array and stream forms must give the same CRC for the same bytes.
        assertEquals(LandmarkS2C.crcOf(file), LandmarkS2C.crcOf(new ByteArrayInputStream(file)));
        assertEquals(-1, LandmarkS2C.crcOf(new byte[] {-1, -1, -1, -1}), "crc 0xFFFFFFFF as an int");
        // A file past 64 MiB is refused; exactly 64 MiB is read.
        assertThrows(IOException.class, () -> LandmarkS2C.crcOf(zeros((64 << 20) + 1)));
        assertDoesNotThrow(() -> LandmarkS2C.crcOf(zeros(64 << 20)));
    }

    /**
     * Yields n zero bytes without allocating them. The bulk read returns -1 once nothing is left,
     * which is how a 64 MiB file can be read here cheaply.
     */
    static InputStream zeros(long n) {
        return new InputStream() {
            long left = n;
            @Override public int read() { return left-- > 0 ? 0 : -1; }
            @Override public int read(byte[] b, int off, int len) {
                int k = (int) Math.min(len, left);
                left -= k;
                return k > 0 ? k : -1;
            }
        };
    }

    @Test
    void mapSplitsAndJoins() {
        int max = PlanetMapS2C.MAX_PART_BYTES;
        // Exactly MAX_PART_BYTES fits in one part. One byte more spills into a second part holding
        // just the last byte, marked here as 2.
        assertEquals(1, PlanetMapS2C.split(Face.TOP, new byte[max]).size());
        byte[] map = new byte[max + 1];
        map[0] = 1;
        map[max] = 2;
        List<PlanetMapS2C> parts = PlanetMapS2C.split(Face.SOUTH, map);
        assertEquals(2, parts.size());
        assertArrayEquals(new byte[] {2}, parts.get(1).data());
        // Joined in any order.
        assertArrayEquals(map, PlanetMapS2C.join(List.of(parts.get(1), parts.get(0))));
        // 16 full parts plus one byte is refused, so a face may be split into at most 16 parts.
        assertThrows(IAE, () -> PlanetMapS2C.split(Face.TOP, new byte[16 * max + 1]));
        assertThrows(IAE, () -> PlanetMapS2C.join(List.of()));
        // join refuses an empty list, a missing part, the same part twice, and parts of two
        // different faces.
        assertThrows(IAE, () -> PlanetMapS2C.join(List.of(parts.get(0))), "a part missing");
        assertThrows(IAE, () -> PlanetMapS2C.join(List.of(parts.get(0), parts.get(0))), "twice");
        PlanetMapS2C other = new PlanetMapS2C(Face.NORTH, 1, 2, new byte[0]);
        assertThrows(IAE, () -> PlanetMapS2C.join(List.of(parts.get(0), other)), "two sides");
    }
}
