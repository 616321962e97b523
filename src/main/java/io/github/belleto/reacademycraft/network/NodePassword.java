/*
 * A client asks to change a wireless node's password. handle checks reach and the current
 * password, sets the new one, and then sends the node's page back whether or not anything changed.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.energy.WirelessNetworks;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Replaces a node's password; the current one must be given. An empty password opens the node. */
public record NodePassword(BlockPos node, String password, String next) implements AcademyPayload {
    public static final int MAX = 32;

    public NodePassword {
        // Both strings are capped at 32 characters, the same limit that encode and decode pass to
        // the UTF methods.
        if (password.length() > MAX || next.length() > MAX) throw new IllegalArgumentException("Password too long");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeBlockPos(node);
        b.writeUtf(password, MAX);
        b.writeUtf(next, MAX);
    }

    public static NodePassword decode(FriendlyByteBuf b) {
        return new NodePassword(b.readBlockPos(), b.readUtf(MAX), b.readUtf(MAX));
    }

    public void handle(ServerPlayer player) {
        if (player == null || !WirelessNetworks.reaches(player, node)) return;
        if (player.level().getBlockEntity(node) instanceof WirelessNodeBlockEntity target
                && target.password().equals(password)) {
            target.setPassword(next);
        }
        // Sent even after a wrong password or when no node is found, so the client always gets a
        // reply.
        WirelessPageReply.send(player, node);
    }
}
