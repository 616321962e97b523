/*
 * Tells clients where one entity's charging arc ends, with on saying whether there is a target at
 * all.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/** Where the charging arc of one entity ends (a charged block), or {@code on = false} for none. */
public record ChargingArcTarget(int entityId, boolean on, Vec3 target) implements AcademyPayload {
    public ChargingArcTarget {
        // The target must be a finite, non-null vector even when on is false, because encode
        // always writes it.
        if (!ArcGenEffect.finite(target)) throw new IllegalArgumentException("Invalid charging target");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(entityId);
        b.writeBoolean(on);
        b.writeVec3(target);
    }

    public static ChargingArcTarget decode(FriendlyByteBuf b) {
        return new ChargingArcTarget(b.readVarInt(), b.readBoolean(), b.readVec3());
    }
}
