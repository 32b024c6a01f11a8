package dev.garretia.network;

import dev.garretia.client.AcrossTheSwitch;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Puts a player somewhere, facing some way! Side {@code CLIENT}.
 *
 * @param player  which, by its UUID
 * @param pos     where
 * @param yaw     which way he is looking
 * @param pitch   and how far up, or down
 * @param headYaw which way his head is turned
 */
public record AcrossS2C(UUID player, Vec3 pos, float yaw, float pitch, float headYaw) {

    /**
     * decode reads these fields back in this same order, so a change to one side must be made to
     * the other.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130077_(player);
        buf.writeDouble(pos.f_82479_);
        buf.writeDouble(pos.f_82480_);
        buf.writeDouble(pos.f_82481_);
        buf.writeFloat(yaw);
        buf.writeFloat(pitch);
        buf.writeFloat(headYaw);
    }

    public static AcrossS2C decode(FriendlyByteBuf buf) {
        UUID player = buf.m_130259_();
        Vec3 pos = new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble());
        float yaw = buf.readFloat();
        float pitch = buf.readFloat();
        float headYaw = buf.readFloat();
        // If any angle is NaN or infinite, so is their sum, so one check covers all three.
        if (!Double.isFinite(pos.m_82556_()) || !Float.isFinite(yaw + pitch + headYaw)) {
            throw new IllegalArgumentException("a player nowhere");
        }
        return new AcrossS2C(player, pos, yaw, pitch, headYaw);
    }

    /**
     * The outer supplier keeps AcrossTheSwitch from being loaded on a server, and the receive runs
     * only on the client.
     */
    public static void handle(final AcrossS2C message, Supplier<NetworkEvent.Context> context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
            () -> AcrossTheSwitch.receive(message));
    }
}
