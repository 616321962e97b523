// Stand-in for the game/loader type net.minecraft.client.multiplayer.ClientPacketListener: not the game, only the members the mod calls.
package net.minecraft.client.multiplayer;

import java.util.Collection;

public class ClientPacketListener {
    public Collection<PlayerInfo> getOnlinePlayers() { return null; }
}
