// Stand-in for the game/loader type net.minecraft.server.network.ServerGamePacketListenerImpl: not the game, only the members the mod calls.
package net.minecraft.server.network;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;

public class ServerGamePacketListenerImpl {
    public void disconnect(Component p0) {}
    public void send(Packet<?> p0) {}
}
