/*
 * Switches an entity's Current Charging effect on or off for clients, with a second flag for
 * whether a charge is being taken. It has three fields, written and read in the same order, with
 * no checks.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;

/** Current Charging of one entity switched on or off; {@code charging} while something takes the charge. */
public record ChargingLoopEffect(int entityId, boolean on, boolean charging) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(entityId);
        b.writeBoolean(on);
        b.writeBoolean(charging);
    }

    public static ChargingLoopEffect decode(FriendlyByteBuf b) {
        return new ChargingLoopEffect(b.readVarInt(), b.readBoolean(), b.readBoolean());
    }
}
