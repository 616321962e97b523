/*
 * Client-to-server White Wing flight input: the epoch as a VarInt, then the moving and
 * fast-pressed flags. handle forwards all three to WhiteWingFlight.input for the sending player
 * and ignores a null player.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.WhiteWingFlight;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Entrée de vol du White Wing transmise au serveur. */
public record WhiteWingFlightInput(int epoch, boolean moving, boolean fastPressed) implements AcademyPayload {
    @Override public void encode(FriendlyByteBuf buffer) {
        buffer.writeVarInt(epoch);
        buffer.writeBoolean(moving);
        buffer.writeBoolean(fastPressed);
    }

    public static WhiteWingFlightInput decode(FriendlyByteBuf buffer) {
        // Java evaluates arguments left to right, so the two readBoolean calls fill moving and
        // then fastPressed, matching the write order.
        return new WhiteWingFlightInput(buffer.readVarInt(), buffer.readBoolean(), buffer.readBoolean());
    }

    public void handle(ServerPlayer player) {
        if (player != null) WhiteWingFlight.input(player, epoch, moving, fastPressed);
    }
}
