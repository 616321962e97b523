// Stand-in for the game's ClientPacketListener (not the game): the client's connection to the in-process server;
// the tab list is read straight from that server's player list.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import net.minecraft.server.MinecraftServer;

public class ClientPacketListener {
    private final MinecraftServer server;

    public ClientPacketListener(MinecraftServer server) {
        this.server = server;
    }

    public Collection<PlayerInfo> getOnlinePlayers() {
        return server.getPlayerList().getPlayers().stream().map(p -> new PlayerInfo(p.getGameProfile())).toList();
    }
}
