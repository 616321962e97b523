/*
 * The server's answer to a frequency-transmitter query about one block, echoing the position that
 * was asked about.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;

/**
 * The answer to a {@link FreqRequest}: whether the block is a node, and the node's name (its own,
 * or that of the node the block is linked to; empty when it has none).
 */
public record FreqReply(BlockPos pos, boolean node, String name) implements AcademyPayload {
    public FreqReply {
        // Names longer than DeveloperNode.MAX_NAME are refused here, so encode never exceeds its
        // writeUtf limit, and decode enforces the same bound.
        if (name.length() > DeveloperNode.MAX_NAME) throw new IllegalArgumentException("Name too long");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeBlockPos(pos);
        b.writeBoolean(node);
        b.writeUtf(name, DeveloperNode.MAX_NAME);
    }

    public static FreqReply decode(FriendlyByteBuf b) {
        return new FreqReply(b.readBlockPos(), b.readBoolean(), b.readUtf(DeveloperNode.MAX_NAME));
    }
}
