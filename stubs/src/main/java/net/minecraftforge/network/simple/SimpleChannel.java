// Stand-in for net.minecraftforge.network.simple.SimpleChannel (Forge 47): indexed messages, delivered in-process.
// Every message is encoded into a FriendlyByteBuf (discriminator first), decoded again and handed to its handler.
// Server-bound: sender is the LocalConnection player. Client-bound: delivered once when the local client is among the
// target's receivers, with no sender; the client is another program in the real host, so a failure in a client-bound
// handler is reported on stderr and does not abort the server-side caller.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundCustomPayloadPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.LocalConnection;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Codec<M>(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
    }

    private final ResourceLocation name;
    private final String version;
    private final Map<Integer, Codec<?>> byIndex = new HashMap<>();
    private final Map<Class<?>, Codec<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version, Predicate<String> clientAccepted, Predicate<String> serverAccepted) {
        if (!clientAccepted.test(version) || !serverAccepted.test(version)) {
            throw new IllegalStateException("Channel " + name + " does not accept its own protocol version " + version);
        }
        this.name = name;
        this.version = version;
    }

    public ResourceLocation getName() { return name; }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer) {
        registerMessage(index, messageType, encoder, decoder, messageConsumer, Optional.empty());
    }

    public <M> void registerMessage(int index, Class<M> messageType, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> messageConsumer,
            Optional<NetworkDirection> networkDirection) {
        if (index < 0 || index > 255) throw new IllegalArgumentException("Invalid discriminator " + index + " on channel " + name);
        if (byIndex.containsKey(index)) throw new IllegalArgumentException("Duplicate discriminator " + index + " on channel " + name);
        Codec<M> codec = new Codec<>(index, messageType, encoder, decoder, messageConsumer, networkDirection);
        byIndex.put(index, codec);
        byType.put(messageType, codec);
    }

    public <M> void sendToServer(M message) {
        // The handler runs at once on the calling thread, with the local player as sender (null if
        // none was set); Forge sends the packet and the server handles it later.
        deliver(message, NetworkDirection.PLAY_TO_SERVER, LocalConnection.getPlayer());
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.getDirection() == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
        } else if (target.includes(LocalConnection.getPlayer())) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    /** The message as a custom-payload packet on this channel (what Forge sends over the wire). */
    @SuppressWarnings("unchecked")
    public <M, P extends Packet<?>> P toVanillaPacket(M message, NetworkDirection direction) {
        FriendlyByteBuf buf = encode(message);
        // The message is encoded first and only then is a server-bound direction refused; Forge
        // builds a server-bound custom-payload packet for that direction.
        if (direction != NetworkDirection.PLAY_TO_CLIENT) throw new IllegalArgumentException("only client-bound packets are built here");
        return (P) new ClientboundCustomPayloadPacket(name, buf);
    }

    /**
     * Sends over one connection (a ServerGamePacketListenerImpl's connection, f_9742_): client-bound it reaches the
     * local client when that is the local player's connection.
     */
    public <M> void sendTo(M message, Object manager, NetworkDirection direction) {
        if (direction == NetworkDirection.PLAY_TO_SERVER) {
            sendToServer(message);
        } else if (manager != null && manager == localConnection()) {
            deliver(message, NetworkDirection.PLAY_TO_CLIENT, null);
        }
    }

    private static Object localConnection() {
        ServerPlayer local = LocalConnection.getPlayer();
        if (local == null || local.f_8906_ == null) return null;
        try {
            // The connection is read from the public field f_9742_; if that field is missing or
            // not public, the lookup fails, no connection matches and client-bound sendTo delivers
            // nothing.
            return local.f_8906_.getClass().getField("f_9742_").get(local.f_8906_);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private FriendlyByteBuf encode(Object message) {
        Codec<?> codec = byType.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("Invalid message " + message.getClass().getName() + " for channel " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(codec.index());
        encodeWith(codec, message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private static <M> void encodeWith(Codec<M> codec, Object message, FriendlyByteBuf buf) {
        codec.encoder().accept((M) message, buf);
    }

    private void deliver(Object message, NetworkDirection direction, ServerPlayer sender) {
        FriendlyByteBuf buf = encode(message);
        Codec<?> codec = byIndex.get(buf.m_130242_());
        if (codec.direction().isPresent() && codec.direction().get() != direction) {
            System.err.println("[SimpleChannel " + name + "] received invalid message " + codec.type().getName() + " travelling " + direction);
            return;
        }
        if (direction == NetworkDirection.PLAY_TO_SERVER) {
            handle(codec, buf, new NetworkEvent.Context(direction, sender));
        } else {
            try {
                handle(codec, buf, new NetworkEvent.Context(direction, null));
            } catch (RuntimeException | LinkageError e) {
                System.err.println("[SimpleChannel " + name + "] client-side handler of " + codec.type().getSimpleName() + " failed: " + e);
            }
        }
    }

    private static <M> void handle(Codec<M> codec, FriendlyByteBuf buf, NetworkEvent.Context context) {
        M decoded = codec.decoder().apply(buf);
        codec.handler().accept(decoded, () -> context);
    }
}
