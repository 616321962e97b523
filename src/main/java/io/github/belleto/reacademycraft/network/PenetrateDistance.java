/*
 * Carries the reach a client picked for Penetrate Teleport to the server, which passes it to
 * PenetrateTeleport.distance for the sending player.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.PenetrateTeleport;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** The reach the client chose for its held Penetrate Teleport; the skill clamps it to its own range. */
public record PenetrateDistance(float distance) implements AcademyPayload {
    public PenetrateDistance {
        // The 0..256 test is negated so that NaN is refused as well. Any narrower limit is left to
        // the skill.
        if (!(distance >= 0F && distance <= 256F)) throw new IllegalArgumentException("Invalid penetrate distance");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeFloat(distance);
    }

    public static PenetrateDistance decode(FriendlyByteBuf b) {
        return new PenetrateDistance(b.readFloat());
    }

    public void handle(@Nullable ServerPlayer player) {
        if (player != null) PenetrateTeleport.distance(player, distance);
    }
}
