/*
 * Broadcasts a groundshock's affected block positions, with the caster's entity id, to nearby
 * clients. send keeps at most MAX_BLOCKS positions in the collection's iteration order, builds one
 * packet and sends it to the caster and to each player in the caster's level within RANGE blocks.
 * decode checks the count against the same cap before reading positions.
 */
package io.github.belleto.reacademycraft.network;

import io.netty.handler.codec.DecoderException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

public record GroundshockEffect(int caster, List<BlockPos> blocks) implements AcademyPayload {
    public static final int MAX_BLOCKS = 512;
    public static final double RANGE = 64.0D;

    public GroundshockEffect {
        Objects.requireNonNull(blocks);
        if (blocks.size() > MAX_BLOCKS) throw new IllegalArgumentException("Too many blocks");
        blocks = List.copyOf(blocks);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(caster);
        b.writeVarInt(blocks.size());
        for (BlockPos pos : blocks) b.writeBlockPos(pos);
    }

    public static GroundshockEffect decode(FriendlyByteBuf b) {
        int caster = b.readVarInt();
        int count = b.readVarInt();
        // A bad count fails here, before any list is sized from it.
        if (count < 0 || count > MAX_BLOCKS) throw new DecoderException("Too many blocks");
        List<BlockPos> blocks = new ArrayList<>(count);
        for (int i = 0; i < count; i++) blocks.add(b.readBlockPos());
        return new GroundshockEffect(caster, blocks);
    }

    public static void send(ServerPlayer caster, Collection<BlockPos> blocks) {
        List<BlockPos> bounded = new ArrayList<>(Math.min(blocks.size(), MAX_BLOCKS));
        for (BlockPos pos : blocks) {
            if (bounded.size() >= MAX_BLOCKS) break;
            // immutable() keeps later changes to a mutable position out of the packet.
            bounded.add(pos.immutable());
        }
        GroundshockEffect packet = new GroundshockEffect(caster.getId(), bounded);
        for (ServerPlayer player : caster.level().players()) {
            // Compares squared distances, so with RANGE 64 a player is near at a squared distance
            // of up to 4096.
            if ((player == caster || player.distanceToSqr(caster) <= RANGE * RANGE) && player.connection != null) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
        // A caster missing from the level's player list still gets the packet.
        if (!caster.level().players().contains(caster) && caster.connection != null) {
            PacketDistributor.sendToPlayer(caster, packet);
        }
    }
}
