/*
 * Written as VarInt owner id, floats for centre X and Z, a shape byte, the centre Y float and the
 * on flag; decode passes its reads to the constructor in exactly this order, so both sides must
 * change together.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

/** An owner's region turning on or off. */
public record HeavenRegionState(
        int ownerId, float centerX, float centerZ, int shape, float centerY, boolean on
) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(ownerId);
        b.writeFloat(centerX);
        b.writeFloat(centerZ);
        b.writeByte(shape);
        b.writeFloat(centerY);
        b.writeBoolean(on);
    }

    public static HeavenRegionState decode(FriendlyByteBuf b) {
        return new HeavenRegionState(b.readVarInt(), b.readFloat(), b.readFloat(),
                b.readByte(), b.readFloat(), b.readBoolean());
    }
}
