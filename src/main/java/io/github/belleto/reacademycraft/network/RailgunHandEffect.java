/*
 * Announces a railgun hand cue for an entity id. send delivers it to the caster and, when all is
 * true, to other connected players in the caster's level within RANGE.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;

/** Railgun hand cue sent to the caster and optionally to other players within RANGE. */
public record RailgunHandEffect(int player) implements AcademyPayload {

    public static final double RANGE = 30;

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(player);
    }

    public static RailgunHandEffect decode(FriendlyByteBuf b) {
        return new RailgunHandEffect(b.readVarInt());
    }

    public static void send(ServerPlayer caster, boolean all) {
        RailgunHandEffect packet = new RailgunHandEffect(caster.getId());
        if (caster.connection != null) {
            PacketDistributor.sendToPlayer(caster, packet);
        }
        if (!all) {
            return;
        }
        for (ServerPlayer other : caster.level().players()) {
            // Squared distances are compared, so a RANGE of 30 means a limit of 900. The caster is
            // skipped here because it already received the packet above.
            if (other == caster || other.distanceToSqr(caster) > RANGE * RANGE
                    || other.connection == null) {
                continue;
            }
            PacketDistributor.sendToPlayer(other, packet);
        }
    }

}
