/*
 * Carries the caster and target entity ids for a Blood Retro effect and sends it from the server.
 * send delivers one packet to the caster and to every other player in the caster's level within
 * RANGE blocks, skipping any player whose connection is null.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * 血逆效果：发给施术者本人，以及范围内的其他玩家。
 */
public record BloodRetroEffect(int caster, int target) implements AcademyPayload {
    /** 广播范围（方块）。 */
    public static final double RANGE = 64.0;

    public void encode(FriendlyByteBuf b) { b.writeVarInt(caster); b.writeVarInt(target); }
    public static BloodRetroEffect decode(FriendlyByteBuf b) { return new BloodRetroEffect(b.readVarInt(), b.readVarInt()); }

    public static void send(ServerPlayer caster, Entity target) {
        var packet = new BloodRetroEffect(caster.getId(), target.getId());
        if (caster.connection != null) PacketDistributor.sendToPlayer(caster, packet);
        for (ServerPlayer other : caster.level().players()) {
            // Squared distance is compared with RANGE squared (4096) to avoid a square root, and
            // other != caster keeps the caster from receiving the packet twice.
            if (other != caster && other.distanceToSqr(caster) <= RANGE * RANGE && other.connection != null)
                PacketDistributor.sendToPlayer(other, packet);
        }
    }
}
