/*
 * Marks an entity with one heaven effect kind, from the constants below, for a number of ticks.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

public record HeavenMark(int entityId, int kind, int ticks) implements AcademyPayload {
    public static final int TELEGRAPH = 0;
    public static final int GLOW = 1;
    public static final int GLOW_END = 2;
    public static final int LIGHTNING = 3;
    public static final int STATUS = 4;
    public static final int MUTATE = 5;

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(entityId);
        // kind goes out as one byte and decode reads a signed byte, so values 0 to 127, all six
        // constants included, come back unchanged.
        b.writeByte(kind);
        b.writeVarInt(ticks);
    }

    public static HeavenMark decode(FriendlyByteBuf b) {
        return new HeavenMark(b.readVarInt(), b.readByte(), b.readVarInt());
    }
}
