package dev.garretia.network;

import dev.garretia.body.Frame;
import dev.garretia.client.ClientFrames;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

import org.joml.Quaterniond;
import org.joml.Vector3d;

/**
 * Where the frames are! Side {@code CLIENT}.
 *
 * @param entityId the entity, by its id
 * @param frame    the {@link Frame} of the world around it
 * @param atOnce   whether to take the frame at once rather than ease into it
 * @param moved    whether the entity was moved along with the frame
 * @param yawBy    and how many degrees it turned for it
 * @param dayTime  the day there, in ticks
 * @param gameTime the game time there, in ticks
 */
public record FrameS2C(int entityId, Frame frame, boolean atOnce, boolean moved, float yawBy,
                       long dayTime, long gameTime) {

    /** A frame that does not move or turn the entity. */
    public FrameS2C(int entityId, Frame frame, boolean atOnce, long dayTime, long gameTime) {
        // The entity is not moved and yawBy is 0.
        this(entityId, frame, atOnce, false, 0.0f, dayTime, gameTime);
    }

    /**
     * The quaternion goes x, y, z, w, the order decode passes to the Quaterniond constructor.
     * decode reads every field back in this order.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeDouble(frame.offset().x);
        buf.writeDouble(frame.offset().y);
        buf.writeDouble(frame.offset().z);
        buf.writeDouble(frame.turn().x);
        buf.writeDouble(frame.turn().y);
        buf.writeDouble(frame.turn().z);
        buf.writeDouble(frame.turn().w);
        buf.writeBoolean(atOnce);
        buf.writeBoolean(moved);
        buf.writeFloat(yawBy);
        buf.writeLong(dayTime);
        buf.writeLong(gameTime);
    }

    public static FrameS2C decode(FriendlyByteBuf buf) {
        int id = buf.m_130242_();
        Vector3d offset = new Vector3d(buf.readDouble(), buf.readDouble(), buf.readDouble());
        Quaterniond turn = new Quaterniond(buf.readDouble(), buf.readDouble(), buf.readDouble(),
            buf.readDouble());
        // A frame that is not valid is refused when it arrives rather than when it is used.
        Frame frame = new Frame(offset, turn);
        if (!frame.valid()) {
            throw new IllegalArgumentException("not a frame: " + frame);
        }

        // These are read only once the frame has passed, so a bad frame stops the read before
        // them.
        boolean atOnce = buf.readBoolean();
        boolean moved = buf.readBoolean();
        float yawBy = buf.readFloat();
        // Only yawBy is checked here. dayTime and gameTime are taken as any long.
        if (!Float.isFinite(yawBy)) throw new IllegalArgumentException("a turn by " + yawBy);
        long dayTime = buf.readLong();
        long gameTime = buf.readLong();
        return new FrameS2C(id, frame, atOnce, moved, yawBy, dayTime, gameTime);
    }

    /**
     * Runs ClientFrames.receive only on the client.
     */
    public static void handle(final FrameS2C message, Supplier<NetworkEvent.Context> context) {
        DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () ->
            () -> ClientFrames.receive(message));
    }
}
