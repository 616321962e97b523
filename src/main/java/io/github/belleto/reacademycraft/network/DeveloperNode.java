/*
 * Sends a client the name of the wireless node linked to a developer block, with the open
 * container id and the block position. nodeName resolves the name on the server and send wraps it
 * in a packet for one player. An unlinked developer or a missing node block entity yields an empty
 * name.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.energy.WirelessNetworks;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record DeveloperNode(int containerId, BlockPos developer, String name) implements AcademyPayload {
    public static final int MAX_NAME = 64;

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(containerId);
        b.writeBlockPos(developer);
        b.writeUtf(name, MAX_NAME);
    }

    public static DeveloperNode decode(FriendlyByteBuf b) {
        return new DeveloperNode(b.readVarInt(), b.readBlockPos(), b.readUtf(MAX_NAME));
    }

    public static String nodeName(ServerLevel level, BlockPos developer) {
        WirelessNetworks.Connection connection = WirelessNetworks.of(level).connectionOf(developer);
        String name = connection != null
                && level.getBlockEntity(connection.node()) instanceof WirelessNodeBlockEntity node
                ? node.nodeName() : "";
        // Cut to MAX_NAME characters so encode stays within its writeUtf limit; a 70-character
        // name goes out as its first 64.
        return name.length() > MAX_NAME ? name.substring(0, MAX_NAME) : name;
    }

    public static void send(ServerPlayer player, int containerId, BlockPos developer) {
        if (player.connection != null) {
            PacketDistributor.sendToPlayer(player,
                    new DeveloperNode(containerId, developer.immutable(), nodeName(player.level(), developer)));
        }
    }
}
