/*
 * A client edits its skill presets, either switching the current preset or binding one slot of a
 * preset. handle stops running skill sessions when bindings they use change, applies the edit, and
 * always answers with a forced ability sync.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.ability.SkillDispatch;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** Slot -1 makes preset (0..3) the current one; slot 0..3 binds a learned skill there, or clears it with null. */
public record PresetEdit(int preset, int slot, @Nullable Identifier skill) implements AcademyPayload {
    public PresetEdit {
        if (preset < 0 || preset >= 4 || slot < -1 || slot >= 4) throw new IllegalArgumentException("Invalid preset edit");
    }

    @Override
    public void encode(FriendlyByteBuf b) {
        b.writeByte(preset);
        b.writeByte(slot);
        // A flag comes before the optional id, so a null skill travels as a single false.
        b.writeBoolean(skill != null);
        if (skill != null) b.writeIdentifier(skill);
    }

    public static PresetEdit decode(FriendlyByteBuf b) {
        int preset = b.readByte();
        int slot = b.readByte();
        return new PresetEdit(preset, slot, b.readBoolean() ? b.readIdentifier() : null);
    }

    public void handle(@Nullable ServerPlayer player) {
        if (player == null) return;
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        // Read-only data, dead players and spectators change nothing, but they still get the sync
        // below.
        if (data != null && !data.isReadOnly() && player.isAlive() && !player.isSpectator()) {
            // Sessions end while the old bindings are still in place.
            if (slot < 0) {
                // Choosing the preset that is already current does nothing, so running sessions
                // are not stopped.
                if (preset != data.getCurrentPreset()) {
                    SkillDispatch.stopForPresetChange(player);
                    data.setCurrentPreset(preset);
                }
            } else if ((skill == null || data.hasLearned(skill)) && !Objects.equals(skill, data.getSlot(preset, slot))) {
                if (preset == data.getCurrentPreset()) SkillDispatch.stopForPresetChange(player);
                data.setSlot(preset, slot, skill);
            }
        }
        // Answered even when refused, so the client always sees the server's bindings.
        AbilitySyncEvents.sync(player, true);
    }
}
