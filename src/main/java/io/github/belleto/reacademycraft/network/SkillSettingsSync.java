/*
 * Sends a player's settings snapshot only when it differs from the last one sent to that player,
 * unless the send is forced. Both maps are weakly keyed by player. forget and clear drop the
 * remembered snapshot so the next sync sends again, and the send counter is left as it is.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.skill.AbilitySettings;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

public final class SkillSettingsSync {
    private static final Map<ServerPlayer, SkillSettingsSnapshot> LAST_SENT = new WeakHashMap<>();
    private static final Map<ServerPlayer, Integer> SENT = new WeakHashMap<>();

    private SkillSettingsSync() {}

    public static SkillSettingsSnapshot capture(ServerPlayer player) {
        Map<Identifier, String> values = AbilitySettings.values(player);
        // A null map from AbilitySettings becomes the unreadable snapshot.
        return values == null ? new SkillSettingsSnapshot(false, Map.of())
                : new SkillSettingsSnapshot(true, values);
    }

    public static void sync(ServerPlayer player, boolean force) {
        if (player.connection == null) return;
        var snapshot = capture(player);
        // Record equality compares the flag and the map contents, so an identical capture is not
        // sent again.
        if (force || !snapshot.equals(LAST_SENT.get(player))) {
            AcademyNetwork.send(player, snapshot);
            LAST_SENT.put(player, snapshot);
            SENT.merge(player, 1, Integer::sum);
        }
    }

    static void forget(ServerPlayer player) { LAST_SENT.remove(player); }

    public static int sentForTest(ServerPlayer player) { return SENT.getOrDefault(player, 0); }

    static void clear() { LAST_SENT.clear(); }
}
