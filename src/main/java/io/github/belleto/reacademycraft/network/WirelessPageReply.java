/*
 * Server answer describing one block's wireless state. send builds it from the live level. A node
 * block gets a node page with its clipped name and whether a password is set. Any other block gets
 * its current link from WirelessNetworks and up to MAX_NODES nearby nodes. Names are bounded by
 * DeveloperNode.MAX_NAME and the list by MAX_NODES, and decode checks the count before allocating.
 * Both WirelessPageRequest and WirelessConfig end in send.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.energy.WirelessNetworks;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;
import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * The wireless page of a block. For a node: its name and whether it has a password. For any other
 * block: the node it is linked to (or null) and the nodes in range it may link to.
 */
public record WirelessPageReply(BlockPos target, boolean node, String name, boolean locked,
        @Nullable BlockPos linked, List<Entry> nodes) implements AcademyPayload {
    /** As many as the rows of the tech screen hold, nearest first. */
    public static final int MAX_NODES = 10;

    /** A node in range: where it is, its name and whether linking needs a password. */
    public record Entry(BlockPos pos, String name, boolean locked) {
        public Entry {
            // A null name throws from the length call. Names read from the world pass through clip
            // first so that they fit.
            if (name.length() > DeveloperNode.MAX_NAME) throw new IllegalArgumentException("Name too long");
        }
    }

    public WirelessPageReply {
        if (name.length() > DeveloperNode.MAX_NAME) throw new IllegalArgumentException("Name too long");
        // The size is checked on the caller's list, which List.copyOf then freezes; copyOf also
        // rejects null entries.
        if (nodes.size() > MAX_NODES) throw new IllegalArgumentException("Too many nodes");
        nodes = List.copyOf(nodes);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeBlockPos(target);
        b.writeBoolean(node);
        b.writeUtf(name, DeveloperNode.MAX_NAME);
        b.writeBoolean(locked);
        // The presence flag comes first, so decode knows whether a position follows.
        b.writeBoolean(linked != null);
        if (linked != null) b.writeBlockPos(linked);
        // The count comes first, then each entry as position, name and locked; decode reads the
        // same three in the same order.
        b.writeVarInt(nodes.size());
        for (Entry entry : nodes) {
            b.writeBlockPos(entry.pos());
            b.writeUtf(entry.name(), DeveloperNode.MAX_NAME);
            b.writeBoolean(entry.locked());
        }
    }

    public static WirelessPageReply decode(FriendlyByteBuf b) {
        BlockPos target = b.readBlockPos();
        boolean node = b.readBoolean();
        String name = b.readUtf(DeveloperNode.MAX_NAME);
        boolean locked = b.readBoolean();
        BlockPos linked = b.readBoolean() ? b.readBlockPos() : null;
        int count = b.readVarInt();
        // Bounded before the list is allocated.
        if (count < 0 || count > MAX_NODES) throw new DecoderException("Too many nodes");
        List<Entry> nodes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            nodes.add(new Entry(b.readBlockPos(), b.readUtf(DeveloperNode.MAX_NAME), b.readBoolean()));
        }
        return new WirelessPageReply(target, node, name, locked, linked, nodes);
    }

    /** Builds the current page of the block and sends it; also the answer to every wireless edit. */
    static void send(ServerPlayer player, BlockPos target) {
        // A player without a connection gets nothing, and the page is never built.
        if (player.connection == null) return;
        ServerLevel level = player.level();
        WirelessPageReply page;
        if (level.getBlockEntity(target) instanceof WirelessNodeBlockEntity node) {
            // A node page carries no link and no entries: linked is null and the list is empty.
            page = new WirelessPageReply(target, true, clip(node.nodeName()), !node.password().isEmpty(), null, List.of());
        } else {
            WirelessNetworks.Connection connection = WirelessNetworks.of(level).connectionOf(target);
            List<Entry> nodes = WirelessNetworks.nodesNear(level, target, MAX_NODES).stream()
                    .map(n -> new Entry(n.getBlockPos(), clip(n.nodeName()), !n.password().isEmpty())).toList();
            // The non-node page sends an empty name and locked false; only linked and the node
            // list carry data there.
            page = new WirelessPageReply(target, false, "", false, connection == null ? null : connection.node(), nodes);
        }
        PacketDistributor.sendToPlayer(player, page);
    }

    /** Names saved before the limit may be longer than the wire allows. */
    static String clip(String name) {
        // A name of MAX_NAME + 5 characters keeps only its first MAX_NAME; shorter names are
        // returned unchanged.
        return name.length() > DeveloperNode.MAX_NAME ? name.substring(0, DeveloperNode.MAX_NAME) : name;
    }
}
