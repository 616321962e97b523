/*
 * Tells the player's own client, through SelfNotice, whether one of their mode skills is running,
 * keyed by the skill's id.
 */
package io.github.belleto.reacademycraft.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Whether one of the player's own mode skills (a toggle or flight) is running. */
public record SkillModeState(Identifier skill, boolean active) implements AcademyPayload {
    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeIdentifier(skill);
        // Neither side checks the values, so any id and flag pair round-trips unchanged.
        b.writeBoolean(active);
    }

    public static SkillModeState decode(FriendlyByteBuf b) {
        return new SkillModeState(b.readIdentifier(), b.readBoolean());
    }

    /** The mode is the player's own state, so only that player is told. */
    public static void send(ServerPlayer player, Identifier skill, boolean active) {
        SelfNotice.send(player, new SkillModeState(skill, active));
    }
}
