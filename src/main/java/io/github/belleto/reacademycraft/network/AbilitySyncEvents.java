/*
 * Sends each player a snapshot of their own ability data and remembers the last snapshot sent to
 * each player. Repeat calls to sync then send nothing while the data is unchanged. Login, respawn
 * and dimension-change handlers force a send, because the client copy has to be rebuilt at those
 * points. The map of last snapshots is the only shared state, and an entry goes away along with
 * its player object.
 */
package io.github.belleto.reacademycraft.network;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/** Keeps each client's copy of its own ability data in step with the server's. */
@EventBusSubscriber(modid = "academy")
public final class AbilitySyncEvents {
    /** Weak keys: a player object that is gone takes its entry with it. */
    private static final Map<ServerPlayer, AbilitySnapshot> LAST_SENT = new WeakHashMap<>();

    private AbilitySyncEvents() {
    }

    /** Unless forced, the snapshot goes out only when it differs from the last one sent. */
    public static void sync(ServerPlayer player, boolean force) {
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        // With no connection or no ability data, nothing is sent and nothing is remembered, so the
        // next sync still finds no stored snapshot and sends.
        if (player.connection == null || data == null) return;
        AbilitySnapshot snapshot = new AbilitySnapshot(data.save());
        // Record equality compares the NBT compounds, so an unchanged save() result matches the
        // stored snapshot. A missing entry yields null, which never equals a snapshot, so the
        // first sync for a player always sends.
        if (force || !snapshot.equals(LAST_SENT.get(player))) {
            AcademyNetwork.send(player, snapshot);
            LAST_SENT.put(player, snapshot);
        }
    }

    /** A new connection gets the server's rules, its settings and its ability data. */
    @SubscribeEvent
    public static void loggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || player.connection == null) return;
        // The rules go straight out through PacketDistributor. Settings and ability data are sent
        // forced, so they go out even if an equal snapshot was sent earlier.
        PacketDistributor.sendToPlayer(player, AcademyRulesSnapshot.capture());
        SkillSettingsSync.sync(player, true);
        sync(player, true);
    }

    /** The client builds a new local player on respawn and on a dimension change. */
    @SubscribeEvent
    public static void respawned(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player, true);
    }

    @SubscribeEvent
    public static void changedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) sync(player, true);
    }
}
