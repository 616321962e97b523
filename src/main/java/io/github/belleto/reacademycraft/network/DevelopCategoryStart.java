/*
 * Client request to start a category action in the open DeveloperMenu, optionally with the
 * FactorPlan the client expects. The plan goes after a presence flag, and decode reads the flag
 * first to know whether a plan follows. handle acts only when the packet's menu id matches the
 * player's open developer menu.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.develop.DeveloperMenu;
import io.github.belleto.reacademycraft.develop.FactorPlan;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

public record DevelopCategoryStart(
        int menu, int action, @Nullable FactorPlan expected
) implements AcademyPayload {
    /**
     * Only actions 0 and 44 are accepted, and a plan, when present, must name the same action as
     * the packet.
     */
    public DevelopCategoryStart {
        if (action != 0 && action != 44) {
            throw new IllegalArgumentException("Not a category action: " + action);
        }
        if (expected != null && expected.action() != action) {
            throw new IllegalArgumentException("The plan is for another action");
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeVarInt(menu);
        b.writeVarInt(action);
        b.writeBoolean(expected != null);
        if (expected != null) expected.encode(b);
    }

    public static DevelopCategoryStart decode(FriendlyByteBuf b) {
        int menu = b.readVarInt();
        int action = b.readVarInt();
        @Nullable FactorPlan expected = b.readBoolean() ? FactorPlan.decode(b) : null;
        return new DevelopCategoryStart(menu, action, expected);
    }

    public boolean handle(@Nullable ServerPlayer player) {
        return player != null
                && player.containerMenu instanceof DeveloperMenu developer
                && developer.containerId == menu
                && developer.startCategory(player, action, expected);
    }
}
