/*
 * Client request that links a block to a wireless node or unlinks it. The password is bounded by
 * NodePassword.MAX on creation and on the wire, and the node travels as a presence flag plus a
 * position. handle checks reach, the user block, range and password before calling
 * WirelessNetworks.link, then answers with a fresh page through WirelessPageReply.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.energy.WirelessNetworks;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/** Links a block to a node (given the node's password), or unlinks it when {@code node} is null. */
public record WirelessConfig(BlockPos user, @Nullable BlockPos node, String password) implements AcademyPayload {
    public WirelessConfig {
        // A null password also throws here, from the length call.
        if (password.length() > NodePassword.MAX) throw new IllegalArgumentException("Password too long");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeBlockPos(user);
        b.writeBoolean(node != null);
        // The boolean tells decode whether a position follows; a null node writes only that false
        // flag.
        if (node != null) b.writeBlockPos(node);
        b.writeUtf(password, NodePassword.MAX);
    }

    public static WirelessConfig decode(FriendlyByteBuf b) {
        return new WirelessConfig(b.readBlockPos(), b.readBoolean() ? b.readBlockPos() : null, b.readUtf(NodePassword.MAX));
    }

    /**
     * The user must be a block entity other than a node, within the player's reach; the node must be
     * in range of it and the password must match. The page is sent back either way.
     */
    public void handle(ServerPlayer player) {
        // A player out of reach gets no reply at all; every later path sends the page.
        if (player == null || !WirelessNetworks.reaches(player, user)) return;
        ServerLevel level = player.level();
        WirelessNetworks networks = WirelessNetworks.of(level);
        if (node == null) {
            // Unlinking needs only reach, not the password or the node's state.
            networks.unlink(user);
        } else if (level.getBlockEntity(user) != null && !(level.getBlockEntity(user) instanceof WirelessNodeBlockEntity)
                && WirelessNetworks.inRange(user, node)
                && level.getBlockEntity(node) instanceof WirelessNodeBlockEntity target
                && target.password().equals(password)) {
            networks.link(user, node);
        }
        WirelessPageReply.send(player, user);
    }
}
