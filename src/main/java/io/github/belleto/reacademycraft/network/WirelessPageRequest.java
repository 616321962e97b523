/*
 * Client request naming one block. handle answers through WirelessPageReply.send, which builds the
 * page from the server's current state. It does so only when the player is not null and
 * WirelessNetworks.reaches accepts the block; otherwise the request is dropped with no reply.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.energy.WirelessNetworks;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Asks for the wireless page of a block: a node's own settings, or the nodes another block may link to. */
public record WirelessPageRequest(BlockPos target) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeBlockPos(target);
    }

    public static WirelessPageRequest decode(FriendlyByteBuf b) {
        return new WirelessPageRequest(b.readBlockPos());
    }

    /** Only answered while the player stands within reach of the block. */
    public void handle(ServerPlayer player) {
        if (player != null && WirelessNetworks.reaches(player, target)) {
            WirelessPageReply.send(player, target);
        }
    }
}
