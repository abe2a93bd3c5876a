// Stand-in for Forge's SimpleChannel: only what the mod calls; delivers in-process.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private static final org.slf4j.Logger LOGGER = org.slf4j.LoggerFactory.getLogger("SimpleChannel");

    private record Message<M>(int id, Class<M> type, NetworkDirection direction, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    /** The player whose client runs in this process, or null while there is none (set by the loader). */
    public static ServerPlayer clientPlayer;
    /** Clientbound messages sent before the client exists; the loader flushes them once it does. */
    private static final List<Runnable> pendingClientbound = new ArrayList<>();
    private static boolean clientReady;

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> byType = new HashMap<>();
    private final Map<Integer, Message<?>> byId = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public <M> MessageBuilder<M> messageBuilder(Class<M> type, int id, NetworkDirection direction) {
        return new MessageBuilder<>(this, type, id, direction);
    }

    /** Sends a clientbound message to the players the target reaches (only the in-process client has a connection). */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer p = clientPlayer;
        if (p == null || !target.reaches(p)) return;
        FriendlyByteBuf buf = encode(message);
        Runnable r = () -> receive(buf, NetworkDirection.PLAY_TO_CLIENT, null);
        if (clientReady) r.run();
        else pendingClientbound.add(r);
    }

    /** Sends a serverbound message from the in-process client's player (dropped while there is no client). */
    public <M> void sendToServer(M message) {
        FriendlyByteBuf buf = encode(message);
        if (clientPlayer != null) receive(buf, NetworkDirection.PLAY_TO_SERVER, clientPlayer);
    }

    /** The loader calls this once the client exists: delivers what was held back and delivers at once from then on. */
    public static void clientReady(boolean ready) {
        clientReady = ready;
        if (!ready) return;
        List<Runnable> held = new ArrayList<>(pendingClientbound);
        pendingClientbound.clear();
        held.forEach(Runnable::run);
    }

    @SuppressWarnings("unchecked")
    private <M> FriendlyByteBuf encode(M message) {
        Message<M> m = (Message<M>) byType.get(message.getClass());
        if (m == null) {
            LOGGER.error("Received invalid message {} on channel {}", message.getClass().getName(), name);
            throw new IllegalArgumentException("Invalid message " + message.getClass().getName());
        }
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(m.id());
        m.encoder().accept(message, buf);
        return buf;
    }

    @SuppressWarnings("unchecked")
    private <M> void receive(FriendlyByteBuf buf, NetworkDirection direction, ServerPlayer sender) {
        Message<M> m = (Message<M>) byId.get((int) buf.readUnsignedByte());
        if (m.direction() != null && m.direction() != direction) {
            LOGGER.error("Attempted to handle {} message {} in direction {}", m.direction(), m.type().getName(), direction);
            return;
        }
        M msg = m.decoder().apply(buf);
        NetworkEvent.Context ctx = new NetworkEvent.Context(direction, sender);
        m.handler().accept(msg, () -> ctx);
    }

    public static final class MessageBuilder<M> {
        private final SimpleChannel channel;
        private final Class<M> type;
        private final int id;
        private final NetworkDirection direction;
        private BiConsumer<M, FriendlyByteBuf> encoder;
        private Function<FriendlyByteBuf, M> decoder;
        private BiConsumer<M, Supplier<NetworkEvent.Context>> handler;

        MessageBuilder(SimpleChannel channel, Class<M> type, int id, NetworkDirection direction) {
            this.channel = channel;
            this.type = type;
            this.id = id;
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

        /** The handler runs on the game thread and the message counts as handled. */
        public MessageBuilder<M> consumerMainThread(BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
            this.handler = (msg, ctx) -> ctx.get().enqueueWork(() -> {
                handler.accept(msg, ctx);
                ctx.get().setPacketHandled(true);
            });
            return this;
        }

        public void add() {
            if (channel.byId.containsKey(id)) throw new IllegalArgumentException("Duplicate message index " + id + " on " + channel.name);
            Message<M> m = new Message<>(id, type, direction, encoder, decoder, handler);
            channel.byType.put(type, m);
            channel.byId.put(id, m);
        }
    }
}
