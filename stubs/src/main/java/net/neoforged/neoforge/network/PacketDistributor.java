// Stand-in for the game/loader type net.neoforged.neoforge.network.PacketDistributor: not the game, only the members the mod calls.
package net.neoforged.neoforge.network;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PacketDistributor {
    public static void sendToPlayer(ServerPlayer p0, CustomPacketPayload p1, CustomPacketPayload... p2) {}
    public static void sendToPlayersTrackingEntityAndSelf(Entity p0, CustomPacketPayload p1, CustomPacketPayload... p2) {}
}
