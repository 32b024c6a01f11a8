/*
 * Sets up one Forge SimpleChannel, garretia:main, and registers six server-to-client messages on
 * it. Each message pairs an encoder and a decoder that must read fields in the order they were
 * written. Its handler is queued on the main thread. register() has to run on both sides before
 * anything is sent.
 */
package dev.garretia.network;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

/** The network channel, and the messages on it. */
public final class Net {

    /** Both sides must have the same protocol version. */
    public static final String PROTOCOL = "3";

    /**
     * Both accept checks compare against PROTOCOL with equals, so a peer whose version string
     * differs in any way is refused. Any change to a message's wire format therefore needs a new
     * PROTOCOL value.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        new ResourceLocation("garretia", "main"), () -> PROTOCOL,
        PROTOCOL::equals, PROTOCOL::equals);

    /** Registers every message, each with its own id. */
    public static void register() {
        // The ids 0 to 5 are written ahead of each payload to pick the decoder. Both sides must
        // register each class under the same id, so renumbering these calls changes the protocol.
        CHANNEL.messageBuilder(PlanetMapS2C.class, 0, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(PlanetMapS2C::encode).decoder(PlanetMapS2C::decode)
            .consumerMainThread(PlanetMapS2C::handle).add();
        CHANNEL.messageBuilder(LandmarkS2C.class, 1, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(LandmarkS2C::encode).decoder(LandmarkS2C::decode)
            .consumerMainThread(LandmarkS2C::handle).add();
        CHANNEL.messageBuilder(SkyS2C.class, 2, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(SkyS2C::encode).decoder(SkyS2C::decode)
            .consumerMainThread(SkyS2C::handle).add();
        CHANNEL.messageBuilder(BodyS2C.class, 3, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(BodyS2C::encode).decoder(BodyS2C::decode)
            .consumerMainThread(BodyS2C::handle).add();
        CHANNEL.messageBuilder(FrameS2C.class, 4, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(FrameS2C::encode).decoder(FrameS2C::decode)
            .consumerMainThread(FrameS2C::handle).add();
        CHANNEL.messageBuilder(AcrossS2C.class, 5, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(AcrossS2C::encode).decoder(AcrossS2C::decode)
            .consumerMainThread(AcrossS2C::handle).add();
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private Net() {
    }
}
