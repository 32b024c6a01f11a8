package dev.garretia.network;

import dev.garretia.body.Face;
import dev.garretia.client.ClientPackets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * One side of the planet, as a map, in parts! Side {@code CLIENT}.
 *
 * @param face         which side
 * @param part         the piece
 * @param parts        how many pieces there are
 * @param data         the bytes of this piece
 */
public record PlanetMapS2C(Face face, int part, int parts, byte[] data) {

    /** The size a packet's payload may reach. */
    private static final int PAYLOAD_LIMIT = 1048576;

    /** Room kept free below the limit. */
    private static final int MARGIN = 65536;

    /** The bytes a part needs besides its data. */
    private static final int OVERHEAD = 15;

    /** The most bytes of data in one part. */
    public static final int MAX_PART_BYTES = PAYLOAD_LIMIT - MARGIN - OVERHEAD;

    /** The most parts a map may be split into. */
    public static final int MAX_PARTS = 16;

    /**
     * decode relies on these checks for part and parts taken off the wire.
     */
    public PlanetMapS2C {
        if (parts < 1 || parts > MAX_PARTS) {
            throw new IllegalArgumentException("a map in " + parts + " parts");
        }

        if (part < 0 || part >= parts) {
            throw new IllegalArgumentException("part " + part + " of " + parts);
        }

        if (data.length > MAX_PART_BYTES) {
            throw new IllegalArgumentException("a part of " + data.length + " bytes");
        }
    }

    /** Cuts an encoded map into parts of at most {@link #MAX_PART_BYTES} each. */
    public static List<PlanetMapS2C> split(final Face face, final byte[] encoded) {
        // MAX_PART_BYTES is 983025. 983025 bytes give one part, 983026 give two, and an empty map
        // gives one empty part. A map of more than 16 * 983025 bytes is refused by the
        // constructor.
        int parts = encoded.length == 0 ? 1 : (encoded.length - 1) / MAX_PART_BYTES + 1;
        final List<PlanetMapS2C> out = new ArrayList<>(parts);
        for (int i = 0; i < parts; i++) {
            int from = i * MAX_PART_BYTES;
            out.add(new PlanetMapS2C(face, i, parts,
                Arrays.copyOfRange(encoded, from, Math.min(encoded.length, from + MAX_PART_BYTES))));
        }
        return out;
    }

    /**
     * Puts the parts back together.
     *
     * @param received the parts it sent, in any order
     *
     * @return the file, whole
     */
    public static byte[] join(final List<PlanetMapS2C> received) {
        if (received.isEmpty()) throw new IllegalArgumentException("no parts of the map");
        // Every other part is checked against the first one's parts and face.
        int parts = received.get(0).parts;
        if (received.size() != parts) {
            throw new IllegalArgumentException(received.size() + " parts of a map in " + parts);
        }

        final PlanetMapS2C[] ordered = new PlanetMapS2C[parts];
        int total = 0;
        for (final PlanetMapS2C p : received) {
            if (p.face != received.get(0).face) throw new IllegalArgumentException("parts of two sides");
            if (p.parts != parts) throw new IllegalArgumentException(
                "parts of a map in " + p.parts + " and in " + parts);

            // With size equal to parts and no part twice, every slot of ordered is filled, so the
            // copy below meets no null.
            if (ordered[p.part] != null) throw new IllegalArgumentException("part " + p.part + " twice");
            ordered[p.part] = p;
            // At most 16 parts of 983025 bytes, so total fits in an int.
            total += p.data.length;
        }

        final byte[] out = new byte[total];
        int at = 0;
        for (final PlanetMapS2C p : ordered) {
            System.arraycopy(p.data, 0, out, at, p.data.length);
            at += p.data.length;
        }
        return out;
    }

    public void encode(FriendlyByteBuf buf) {
        // decode checks the ordinal against Face.values() before using it.
        buf.writeByte(face.ordinal());
        buf.writeInt(part);
        buf.writeInt(parts);
        buf.m_130087_(data);
    }

    public static PlanetMapS2C decode(FriendlyByteBuf buf) {
        int side = buf.readByte();
        if (side < 0 || side >= Face.values().length) {
            throw new IllegalArgumentException("side " + side + " of a planet");
        }

        int part = buf.readInt();
        int parts = buf.readInt();
        int length = buf.m_130242_();
        // The length is checked against the bytes left in the packet before the array is made, so
        // a claimed length cannot allocate more than arrived.
        if (length < 0 || length > MAX_PART_BYTES || length > buf.readableBytes()) {
            throw new IllegalArgumentException(
                "a part of " + length + " bytes with " + buf.readableBytes() + " in the packet");
        }

        byte[] data = new byte[length];
        buf.readBytes(data);
        return new PlanetMapS2C(Face.values()[side], part, parts, data);
    }

    public static void handle(final PlanetMapS2C message, Supplier<NetworkEvent.Context> context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
            () -> ClientPackets.mapPart(message));
    }
}
