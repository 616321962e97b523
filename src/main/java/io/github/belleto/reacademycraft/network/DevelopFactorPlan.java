/*
 * Tells a client the FactorPlan for a menu, or that there is none, plus a refused flag; the
 * two-argument constructor leaves refused false.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.develop.FactorPlan;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;

public record DevelopFactorPlan(
        int menu, @Nullable FactorPlan plan, boolean refused
) implements AcademyPayload {
    public DevelopFactorPlan(int menu, @Nullable FactorPlan plan) {
        this(menu, plan, false);
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(menu);
        b.writeBoolean(plan != null);
        if (plan != null) plan.encode(b);
        b.writeBoolean(refused);
    }

    public static DevelopFactorPlan decode(FriendlyByteBuf b) {
        int menu = b.readVarInt();
        @Nullable FactorPlan plan = b.readBoolean() ? FactorPlan.decode(b) : null;
        // The refused flag follows the optional plan on the wire; arguments are evaluated left to
        // right, so it is read only after the plan.
        return new DevelopFactorPlan(menu, plan, b.readBoolean());
    }
}
