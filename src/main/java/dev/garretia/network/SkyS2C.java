/*
 * Sends one long, the cloud seed, to the client. Decode reads back the single value that encode
 * writes.
 */
package dev.garretia.network;

import dev.garretia.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * What the sky is! Side {@code CLIENT}.
 *
 * @param cloudSeed the seed of the clouds
 */
public record SkyS2C(long cloudSeed) {

    public void encode(FriendlyByteBuf buf) {
        buf.writeLong(cloudSeed);
    }

    public static SkyS2C decode(FriendlyByteBuf buf) {
        return new SkyS2C(buf.readLong());
    }

    /**
     * DistExecutor runs the client code only on the client dist. The context is unused.
     */
    public static void handle(final SkyS2C message, Supplier<NetworkEvent.Context> context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
            () -> ClientPackets.sky(message));
    }
}
