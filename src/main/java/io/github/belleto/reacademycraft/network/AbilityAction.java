/*
 * A client-to-server packet for one skill key action or the on/off switch. It is checked when
 * built, carried as two bytes, and handled on the server against the skill in the given slot of
 * the player's current preset. Press starts that skill and shows any refusal; renew and cancel
 * pass the slot straight on; release first tries to switch off a toggle and releases the skill
 * otherwise. Switch flips whether the ability is active, unless the data is read-only.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.ability.SkillDispatch;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * A skill key of the client: press, heartbeat, release or cancel of slot 0..3 of the current
 * preset, or the ability on/off switch (slot unused).
 */
public record AbilityAction(int action, int slot) implements AcademyPayload {
    public static final int PRESS = 0, RENEW = 1, RELEASE = 2, CANCEL = 3, SWITCH = 4;
    /** A toggle released this many ticks or more after its start is switched off; a quicker tap leaves it on. */
    public static final int MIN_ON_TICKS = 10;

    public AbilityAction {
        // SWITCH still needs a slot from 0 to 3, so any action's slot can be read safely.
        if (action < PRESS || action > SWITCH || slot < 0 || slot >= 4) {
            throw new IllegalArgumentException("Invalid ability action");
        }
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeByte(action);
        b.writeByte(slot);
    }

    public static AbilityAction decode(FriendlyByteBuf b) {
        // Each byte is read back as a signed value, and out-of-range values fail in the
        // constructor.
        return new AbilityAction(b.readByte(), b.readByte());
    }

    public void handle(@Nullable ServerPlayer player) {
        // Null, dead and spectating players are ignored without a reply.
        if (player == null || !player.isAlive() || player.isSpectator()) return;
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        if (data == null) return;
        // Looked up before the switch, even though only press and release use the skill.
        Identifier skill = data.getSlot(data.getCurrentPreset(), slot);
        switch (action) {
            case PRESS -> {
                // Starts answer null or "" when they went ahead, otherwise the key of the refusal.
                String refusal = SkillDispatch.start(player, data, skill, slot);
                // Shown with the overlay flag set, so a refusal appears above the hotbar rather
                // than in chat.
                if (refusal != null && !refusal.isEmpty()) player.sendSystemMessage(Component.translatable(refusal), true);
            }
            case RENEW -> SkillDispatch.renew(player, slot);
            case RELEASE -> {
                // Switching off takes precedence; a plain release happens only when the skill was
                // not switched off.
                if (!SkillDispatch.switchOff(player, skill, slot, MIN_ON_TICKS)) SkillDispatch.release(player, slot);
            }
            case CANCEL -> SkillDispatch.cancel(player, slot);
            default -> {
                if (data.isReadOnly()) return;
                // Running sessions end on their own once the data can no longer use the ability.
                data.setActive(!data.isActive());
                // Sent right away so the client shows the new on/off state.
                AbilitySyncEvents.sync(player, true);
            }
        }
    }
}
