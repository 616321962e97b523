/*
 * A client asks to rename a wireless node. The constructor limits the password and the name, and
 * handle renames the node only when the given password matches, then always sends its page back.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.energy.WirelessNetworks;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Renames a node; its password must be given. The name is 1 to {@link DeveloperNode#MAX_NAME} characters. */
public record NodeRename(BlockPos node, String password, String name) implements AcademyPayload {
    public NodeRename {
        if (password.length() > NodePassword.MAX) throw new IllegalArgumentException("Password too long");
        // isBlank rejects an empty or all-whitespace name, such as three spaces, before it can
        // reach the node.
        if (name.isBlank() || name.length() > DeveloperNode.MAX_NAME) throw new IllegalArgumentException("Invalid name");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeBlockPos(node);
        b.writeUtf(password, NodePassword.MAX);
        b.writeUtf(name, DeveloperNode.MAX_NAME);
    }

    public static NodeRename decode(FriendlyByteBuf b) {
        return new NodeRename(b.readBlockPos(), b.readUtf(NodePassword.MAX), b.readUtf(DeveloperNode.MAX_NAME));
    }

    public void handle(ServerPlayer player) {
        if (player == null || !WirelessNetworks.reaches(player, node)) return;
        // The password is compared exactly, so a node whose password is empty accepts an empty
        // one.
        if (player.level().getBlockEntity(node) instanceof WirelessNodeBlockEntity target
                && target.password().equals(password)) {
            target.rename(name);
        }
        WirelessPageReply.send(player, node);
    }
}
