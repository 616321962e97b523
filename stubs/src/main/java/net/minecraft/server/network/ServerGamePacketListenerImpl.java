// Stand-in for the game's ServerGamePacketListenerImpl (not the game): a player's connection; keeps the last packets
// sent and the disconnect reason, and drops the player from the server on disconnect.
package net.minecraft.server.network;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class ServerGamePacketListenerImpl {
    private static final int KEPT_PACKETS = 64;
    private final MinecraftServer server;
    public ServerPlayer player;
    private final Deque<Packet<?>> sent = new ArrayDeque<>();
    private Component disconnectReason;

    public ServerGamePacketListenerImpl(MinecraftServer server, ServerPlayer player) {
        this.server = server;
        this.player = player;
    }

    public void send(Packet<?> packet) {
        if (disconnectReason != null) return;
        if (sent.size() == KEPT_PACKETS) sent.removeFirst();
        sent.addLast(packet);
    }

    /** The latest packets sent to this player, oldest first. */
    public List<Packet<?>> sentPackets() { return List.copyOf(sent); }

    public void disconnect(Component reason) {
        if (disconnectReason != null) return;
        disconnectReason = reason;
        server.getPlayerList().remove(player);
    }

    public Component getDisconnectReason() { return disconnectReason; }
}
