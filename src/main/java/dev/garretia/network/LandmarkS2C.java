package dev.garretia.network;

import dev.garretia.client.ClientPackets;

import io.netty.handler.codec.DecoderException;

import java.io.IOException;
import java.io.InputStream;
import java.util.function.Supplier;
import java.util.zip.CRC32;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Rotation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Where the Lookout is! Side {@code CLIENT}.
 *
 * <p>The template is not sent as itself. It is sent as the name of its file and the crc of the
 * file.
 *
 * @param template      which file, by its name
 * @param templateCrc   the crc32 of that file
 * @param origin        where the structure was placed
 * @param rotation      the way it was turned
 * @param pillar        where the pillar is, or {@code null} if there is none
 * @param shaftBottom   how far down the shaft reaches; {@link #NO_SHAFT} if there is none
 * @param biome         the Lookout's own biome
 */
public record LandmarkS2C(
    ResourceLocation template, int templateCrc, BlockPos origin, Rotation rotation,
    BlockPos pillar, int shaftBottom, ResourceKey<Biome> biome) {

    /** No shaft. */
    public static final int NO_SHAFT = Integer.MIN_VALUE;

    /**
     * The crc of a file.
     *
     * @param templateFile the file whose crc it is
     *
     * @return the crc32 of it
     */
    public static int crcOf(byte[] templateFile) {
        CRC32 crc = new CRC32();
        crc.update(templateFile);
        // The crc32 value lies from 0 to 2^32 - 1, and the cast keeps its low 32 bits, so it may
        // be negative: 0xFFFFFFFF becomes -1. Both overloads give the same int for the same bytes.
        return (int) crc.getValue();
    }

    /**
     * The crc of a file read from somewhere, refusing files larger than
     * {@link #MAX_TEMPLATE_BYTES}.
     *
     * @param templateFile the file to read
     *
     * @return the crc32 of it
     */
    public static int crcOf(InputStream templateFile) throws IOException {
        // The stream is read to its end but not closed here. That is left to the caller.
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        // A long, so the count cannot wrap, however large the file.
        long total = 0;
        for (int n; (n = templateFile.read(buffer)) != -1; ) {
            total += n;
            // The check comes before the update, so no crc is returned for a file of more than
            // 67108864 bytes. A file of exactly that many bytes is accepted.
            if (total > MAX_TEMPLATE_BYTES) {
                throw new IOException(
                    "a template file of more than " + MAX_TEMPLATE_BYTES + " bytes");
            }
            crc.update(buffer, 0, n);
        }
        return (int) crc.getValue();
    }

    /** The most bytes a template file may have. */
    private static final int MAX_TEMPLATE_BYTES = 64 * 1024 * 1024;

    public void encode(FriendlyByteBuf buf) {
        buf.m_130085_(template);
        buf.writeInt(templateCrc);
        buf.m_130064_(origin);
        buf.m_130068_(rotation);
        // A flag comes first, and the pillar follows only when it is present. decode reads the
        // flag to know whether to read it.
        buf.writeBoolean(pillar != null);
        if (pillar != null) buf.m_130064_(pillar);
        // NO_SHAFT goes as a plain int like any other depth.
        buf.writeInt(shaftBottom);
        buf.m_236858_(biome);
    }

    public static LandmarkS2C decode(FriendlyByteBuf buf) {
        ResourceLocation template = readName(buf);
        int templateCrc = buf.readInt();
        BlockPos origin = buf.m_130135_();
        Rotation rotation = buf.m_130066_(Rotation.class);
        BlockPos pillar = buf.readBoolean() ? buf.m_130135_() : null;
        int shaftBottom = buf.readInt();
        // The biome is read as a name and made back into a biome key.
        ResourceLocation biome = readName(buf);
        return new LandmarkS2C(template, templateCrc, origin, rotation, pillar, shaftBottom,
            ResourceKey.m_135785_(Registries.f_256952_, biome));
    }

    /** Whether a name can be sent at all: the decoder reads no more than 256 characters. */
    public static boolean mayBeSent(ResourceLocation name) {
        // The limit counts characters of the full name. Exactly 256 may be sent.
        return name.toString().length() <= 256;
    }

    /** Reads a name of at most 256 characters, refusing one that is not a valid name. */
    private static ResourceLocation readName(FriendlyByteBuf buf) {
        // A null here means the text was not a valid name. It is refused rather than passed on as
        // null.
        ResourceLocation name = ResourceLocation.m_135820_(buf.m_130136_(256));
        if (name == null) throw new DecoderException(
            "a name of the Lookout's that is not one");
        return name;
    }

    public static void handle(final LandmarkS2C message, Supplier<NetworkEvent.Context> context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
            () -> ClientPackets.landmark(message));
    }
}
