/*
 * Storm Wing state message: a state of -1, 0 or 1, an epoch and a stalled flag, encoded as a byte,
 * a VarInt and a boolean in that order.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

/** État du Storm Wing, borné entre -1 et 1. */
public record StormWingState(int state, int epoch, boolean stalled) implements AcademyPayload {
    public StormWingState {
        // Decode also goes through this check, so a received byte outside -1..1 throws instead of
        // producing a state.
        if (state < -1 || state > 1) throw new IllegalArgumentException("Invalid Storm Wing state");
    }

    public void encode(FriendlyByteBuf buffer) {
        // writeByte keeps the low 8 bits and readByte sign-extends them, so -1 comes back as -1.
        buffer.writeByte(state);
        buffer.writeVarInt(epoch);
        buffer.writeBoolean(stalled);
    }

    public static StormWingState decode(FriendlyByteBuf buffer) {
        return new StormWingState(buffer.readByte(), buffer.readVarInt(), buffer.readBoolean());
    }
}
