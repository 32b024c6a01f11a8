package dev.garretia.network;

import dev.garretia.body.PlanetBody;
import dev.garretia.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Which planet you are on! Side {@code CLIENT}.
 *
 * <p>Only the size and the centre of the {@link PlanetBody} are sent.
 *
 * @param body the one you are all standing on. Never {@code null}.
 */
public record BodyS2C(PlanetBody body) {

    /** The farthest the centre may lie from the origin along either axis. */
    private static final double FARTHEST = 3.0e7;

    /**
     * decode reads the three values in this order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeDouble(body.half());
        buf.writeDouble(body.centreX());
        buf.writeDouble(body.centreZ());
    }

    /**
     * A half outside 1 to 25600, or a centre beyond FARTHEST on either axis, is refused before a
     * PlanetBody is made.
     */
    public static BodyS2C decode(FriendlyByteBuf buf) {
        double half = buf.readDouble();
        double x = buf.readDouble();
        double z = buf.readDouble();
        // Written so that NaN fails the checks too.
        if (!(half >= 1.0 && half <= 25600.0)) {
            throw new IllegalArgumentException("a planet " + half + " wide");
        }
        // Infinities are beyond FARTHEST, and the abs of NaN fails the comparison, so both are
        // refused.
        if (!(Math.abs(x) <= FARTHEST && Math.abs(z) <= FARTHEST)) {
            throw new IllegalArgumentException("a planet round " + x + ", " + z);
        }
        return new BodyS2C(new PlanetBody(half, x, z));
    }

    /**
     * Runs ClientPackets.body only on the client.
     */
    public static void handle(final BodyS2C message, Supplier<NetworkEvent.Context> context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
            () -> ClientPackets.body(message));
    }
}
