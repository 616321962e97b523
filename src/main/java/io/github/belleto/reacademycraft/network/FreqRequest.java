/*
 * A client asks which wireless node a block is, or is linked to. handle checks that the player can
 * reach the block, looks it up and answers with a FreqReply.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.energy.WirelessNetworks;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** The frequency transmitter asks what wireless node a block within reach is, or is linked to. */
public record FreqRequest(BlockPos pos) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeBlockPos(pos);
    }

    public static FreqRequest decode(FriendlyByteBuf b) {
        return new FreqRequest(b.readBlockPos());
    }

    public void handle(ServerPlayer player) {
        // A request for an unreachable block, or from a player with no connection, gets no reply
        // at all.
        if (player == null || player.connection == null || !WirelessNetworks.reaches(player, pos)) return;
        // A node answers with its own name, any other block with the name of the node it is linked to.
        FreqReply reply = player.level().getBlockEntity(pos) instanceof WirelessNodeBlockEntity node
                ? new FreqReply(pos, true, WirelessPageReply.clip(node.nodeName()))
                : new FreqReply(pos, false, DeveloperNode.nodeName(player.level(), pos));
        // Only the asking player receives the reply. The node's own name was passed through
        // WirelessPageReply.clip first, because FreqReply's constructor throws on names longer
        // than DeveloperNode.MAX_NAME.
        PacketDistributor.sendToPlayer(player, reply);
    }
}
