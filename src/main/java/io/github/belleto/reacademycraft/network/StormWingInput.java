/*
 * Client-to-server Storm Wing thrust input. The epoch goes on the wire as a VarInt, followed by
 * the thrust flag, and decode reads them in the same order. handle forwards both to
 * StormWing.input for the sending player and ignores a null player.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.StormWing;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Entrée de poussée du Storm Wing transmise au serveur. */
public record StormWingInput(int epoch, boolean thrust) implements AcademyPayload {
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(epoch);
        buffer.writeBoolean(thrust);
    }

    public static StormWingInput decode(FriendlyByteBuf buffer) {
        return new StormWingInput(buffer.readVarInt(), buffer.readBoolean());
    }

    public void handle(ServerPlayer player) {
        if (player != null) StormWing.input(player, epoch, thrust);
    }
}
