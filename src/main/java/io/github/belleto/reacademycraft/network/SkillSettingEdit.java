/*
 * Carries one skill setting change from the client: a setting identifier of up to 64 characters
 * and a value of 1 to 16 characters. handle counts edits per player per game tick and refuses an
 * edit past MAX_PER_TICK or when the player is dead or spectating. Otherwise it applies the value
 * through AbilitySettings. Each handled edit ends in a settings resync, except repeated overflows
 * within one tick.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.AbilitySettings;

import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/** A single skill setting edit sent by the client, limited per player and tick. */
public record SkillSettingEdit(Identifier setting, String value)
        implements AcademyPayload {

    private static final int MAX_ID = 64;

    public static final int MAX_PER_TICK = 16;
    /**
     * For each player, slot 0 holds the game tick last counted and slot 1 the number of edits
     * counted in it; weak keys let an entry go with its player object.
     */
    private static final Map<ServerPlayer, long[]> BUDGET = new WeakHashMap<>();

    public SkillSettingEdit {
        if (setting == null || setting.toString().length() > MAX_ID) {
            throw new IllegalArgumentException("Invalid setting");
        }
        if (value == null || value.isEmpty() || value.length() > 16) {
            throw new IllegalArgumentException("Invalid setting value");
        }
    }

    @Override
    public void encode(FriendlyByteBuf buffer) {
        buffer.writeUtf(setting.toString(), MAX_ID);
        buffer.writeUtf(value, 16);
    }

    public static SkillSettingEdit decode(FriendlyByteBuf buffer) {
        @Nullable Identifier setting = Identifier.tryParse(buffer.readUtf(MAX_ID));
        if (setting == null) {
            throw new IllegalArgumentException("Invalid setting identifier");
        }
        return new SkillSettingEdit(setting, buffer.readUtf(16));
    }

    private static long countThisTick(ServerPlayer player) {
        // Long.MIN_VALUE makes the first call see a different tick, so the count starts from zero.
        long[] budget = BUDGET.computeIfAbsent(player, ignored ->
                new long[]{Long.MIN_VALUE, 0});
        long now = player.level().getGameTime();
        if (budget[0] != now) {
            budget[0] = now;
            budget[1] = 0;
        }
        // Every call is counted, including edits later refused because of the player's state.
        return ++budget[1];
    }

    @Nullable
    public AbilitySettings.Outcome handle(@Nullable ServerPlayer player) {
        if (player == null) {
            return null;
        }
        long tries = countThisTick(player);
        // With MAX_PER_TICK at 16, the 17th edit in a tick returns OVER_BUDGET with one resync,
        // and any later edit in that tick returns it without one.
        if (tries > MAX_PER_TICK) {
            // Resync only on the first overflow within a tick.
            if (tries == MAX_PER_TICK + 1) {
                SkillSettingsSync.sync(player, true);
            }
            return AbilitySettings.Outcome.OVER_BUDGET;
        }
        if (!player.isAlive() || player.isSpectator()) {
            SkillSettingsSync.sync(player, true);
            return AbilitySettings.Outcome.REFUSED_STATE;
        }
        AbilitySettings.Outcome outcome = AbilitySettings.set(player, setting, value);
        // Resync whatever the outcome, so the client sees the server's state.
        SkillSettingsSync.sync(player, true);
        return outcome;
    }

}
