/*
 * Carries one flag from the client asking to take off or land; handle runs the matching passive
 * skill action and then syncs the player's ability state.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.PassiveSkills;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Client request to take off or land with passive flight. */
public record PassiveFlightInput(boolean takeoff) implements AcademyPayload {

    @Override
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeBoolean(takeoff);
    }

    public static PassiveFlightInput decode(FriendlyByteBuf buffer) {
        return new PassiveFlightInput(buffer.readBoolean());
    }

    public void handle(ServerPlayer player) {
        if (player == null) {
            return;
        }
        if (takeoff) {
            PassiveSkills.takeoff(player);
        } else {
            PassiveSkills.land(player);
        }
        // The sync follows either branch, so every request sends the player's state back.
        AbilitySyncEvents.sync(player, true);
    }
}
