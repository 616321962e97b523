/*
 * Carries whether an entity's dark wings are deployed, written as a VarInt entity id then one
 * boolean; decode reads them back in that same order.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

public record DarkWingState(int entityId, boolean deployed) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(this.entityId);
        b.writeBoolean(this.deployed);
    }

    public static DarkWingState decode(FriendlyByteBuf b) {
        return new DarkWingState(b.readVarInt(), b.readBoolean());
    }
}
