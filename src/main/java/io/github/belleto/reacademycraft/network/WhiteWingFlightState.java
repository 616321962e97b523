/*
 * White Wing flight state message holding on, epoch, fast and safetyHover, written as a boolean, a
 * VarInt, a boolean and a boolean.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

/** Instantané de l'état de vol du White Wing. */
public record WhiteWingFlightState(boolean on, int epoch, boolean fast, boolean safetyHover)
        implements AcademyPayload {
    @Override public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(on);
        buffer.writeVarInt(epoch);
        buffer.writeBoolean(fast);
        buffer.writeBoolean(safetyHover);
    }

    /**
     * Arguments are read left to right in encode order, so reordering the record components would
     * shift the fields on the wire.
     */
    public static WhiteWingFlightState decode(FriendlyByteBuf buffer) {
        return new WhiteWingFlightState(buffer.readBoolean(), buffer.readVarInt(),
                buffer.readBoolean(), buffer.readBoolean());
    }
}
