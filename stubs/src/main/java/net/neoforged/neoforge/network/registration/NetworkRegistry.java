// Stand-in for the loader's payload registry (not the loader): client and server run in one process, so a send
// encodes the payload into a netty-backed buffer with its registered codec, decodes a fresh copy (so both really
// run) and hands that copy to the other side's handler. Client-bound copies also go to CLIENT_PAYLOADS listeners.
package net.neoforged.neoforge.network.registration;

import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    /** Observers of every client-bound payload (target player, decoded copy), called before the client handler. */
    public static final List<BiConsumer<ServerPlayer, CustomPacketPayload>> CLIENT_PAYLOADS = new CopyOnWriteArrayList<>();
    private static final Map<Identifier, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>();
    private static final Map<Identifier, Registration<?>> TO_SERVER = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    /**
     * Version and optional are stored but never read here; the loader compares them when client
     * and server agree on which payloads both support.
     */
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version, boolean optional) {
    }

    /** A later registration of the same id replaces the earlier one (a host may set up the mod again). */
    static void register(boolean toClient, Registration<?> registration) {
        (toClient ? TO_CLIENT : TO_SERVER).put(registration.type().id(), registration);
    }

    /** Delivers {@code payload} to {@code target}'s client; the handler runs only if that is this process's player. */
    public static void sendToClient(ServerPlayer target, CustomPacketPayload payload) {
        Registration<?> registration = lookup(TO_CLIENT, payload, "client");
        CustomPacketPayload copy = roundTrip(registration, payload);
        for (BiConsumer<ServerPlayer, CustomPacketPayload> listener : CLIENT_PAYLOADS) listener.accept(target, copy);
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer local = minecraft == null ? null : minecraft.player;
        // Payloads for any other player reach only the CLIENT_PAYLOADS listeners and no handler,
        // unlike the loader, which sends them over that player's connection.
        if (local != null && local.getUUID().equals(target.getUUID())) handle(registration, copy, new Context(local, null));
    }

    /** Delivers {@code payload} from {@code sender}'s client to the server handler. */
    public static void sendToServer(ServerPlayer sender, CustomPacketPayload payload) {
        Registration<?> registration = lookup(TO_SERVER, payload, "server");
        handle(registration, roundTrip(registration, payload), new Context(sender, sender));
    }

    private static Registration<?> lookup(Map<Identifier, Registration<?>> map, CustomPacketPayload payload, String side) {
        Registration<?> registration = map.get(payload.type().id());
        if (registration == null) throw new IllegalStateException("No " + side + "-side handler registered for payload " + payload.type().id());
        return registration;
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> T roundTrip(Registration<T> registration, CustomPacketPayload payload) {
        // Only built-in registries back this buffer, where the loader's carries the connection's
        // full registry access, so codecs needing data-driven registries cannot resolve them.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), RegistryAccess.BUILT_IN);
        try {
            registration.codec().encode(buf, (T) payload);
            T copy = registration.codec().decode(buf);
            if (buf.isReadable())
                throw new IllegalStateException("Payload " + registration.type().id() + " left " + buf.readableBytes() + " bytes unread");
            return copy;
        } finally {
            buf.release();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends CustomPacketPayload> void handle(Registration<T> registration, CustomPacketPayload payload, IPayloadContext context) {
        registration.handler().handle((T) payload, context);
    }

    /** {@code connection} is the server player whose connection a disconnect ends; null on the client side. */
    private record Context(Player player, ServerPlayer connection) implements IPayloadContext {
        @Override
        public CompletableFuture<Void> enqueueWork(Runnable task) {
            task.run();
            return CompletableFuture.completedFuture(null);
        }

        @Override
        public void disconnect(Component reason) {
            ServerPlayer target = connection;
            if (target == null) {
                var server = net.neoforged.neoforge.server.ServerLifecycleHooks.getCurrentServer();
                target = server == null ? null : server.getPlayerList().getPlayer(player.getUUID());
            }
            if (target != null && target.connection != null) target.connection.disconnect(reason);
        }
    }
}
