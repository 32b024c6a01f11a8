// Stand-in for Forge's SimpleChannel: encodes each message into a FriendlyByteBuf, decodes it and runs its handler in the same process.
package net.minecraftforge.network.simple;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Registration<M>(NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> consumer) {
    }

    private final ResourceLocation name;
    private final String protocolVersion;
    private final Predicate<String> clientAcceptedVersions;
    private final Predicate<String> serverAcceptedVersions;
    private final Map<Class<?>, Registration<?>> byClass = new ConcurrentHashMap<>();
    private final Map<Integer, Class<?>> byIndex = new ConcurrentHashMap<>();

    public SimpleChannel(ResourceLocation name, String protocolVersion, Predicate<String> clientAcceptedVersions,
            Predicate<String> serverAcceptedVersions) {
        this.name = name;
        this.protocolVersion = protocolVersion;
        this.clientAcceptedVersions = clientAcceptedVersions;
        this.serverAcceptedVersions = serverAcceptedVersions;
    }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int index, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, index, direction);
    }

    /** Single-player style: the message is encoded, decoded and handed to its handler at once. */
    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        // The target is ignored, and each message goes straight to its one registered handler on
        // the calling thread, not over a connection as in Forge.
        Registration<M> reg = (Registration<M>) byClass.get(message.getClass());
        if (reg == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        // Forge tests these predicates against the other side's version once, at connection, while
        // here each send tests the channel's own version.
        if (!clientAcceptedVersions.test(protocolVersion) || !serverAcceptedVersions.test(protocolVersion))
            throw new IllegalStateException("Channel " + name + " refuses its own protocol " + protocolVersion);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // No index discriminator is written ahead of the message as Forge does, so the decoder
        // reads exactly the encoder's bytes.
        reg.encoder().accept(message, buf);
        M decoded = reg.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(reg.direction());
        reg.consumer().accept(decoded, () -> context);
    }

    public static class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int index;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> consumer;

        MessageBuilder(SimpleChannel channel, Class<M> type, int index, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.index = index;
            this.direction = direction;
        }

        public MessageBuilder<M> encoder(BiConsumer<M, FriendlyByteBuf> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<M> decoder(Function<FriendlyByteBuf, M> decoder) {
            this.decoder = decoder;
            return this;
        }

        /** The handler runs through enqueueWork, and the packet is marked handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.consumer = (msg, ctx) -> {
                ctx.get().enqueueWork(() -> handler.accept(msg, ctx));
                ctx.get().setPacketHandled(true);
            };
            return this;
        }

        public void add() {
            if (encoder == null || decoder == null || consumer == null)
                throw new IllegalStateException("Message " + type + " needs an encoder, a decoder and a consumer");
            if (channel.byIndex.putIfAbsent(index, type) != null)
                throw new IllegalStateException("Message index " + index + " is taken on " + channel.name);
            channel.byClass.put(type, new Registration<>(direction, encoder, decoder, consumer));
        }
    }
}
