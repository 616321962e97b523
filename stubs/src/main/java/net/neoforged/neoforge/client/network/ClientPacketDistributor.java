// Stand-in for the game/loader type net.neoforged.neoforge.client.network.ClientPacketDistributor: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class ClientPacketDistributor {
    public static void sendToServer(CustomPacketPayload p0, CustomPacketPayload... p1) {}
}
