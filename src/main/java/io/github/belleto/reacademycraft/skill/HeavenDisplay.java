package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.world.AcademyEffects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.registries.DeferredHolder;

/**
 * Keeps the {@link AcademyEffects#HEAVEN} effect on every eligible player inside a live area manifest,
 * by diffing the manifests (and any test bystanders) against the currently marked set on each update:
 * <ul>
 *   <li><b>arrival</b> — the infinite effect is applied and a persistent-data flag stamped;</li>
 *   <li><b>departure</b> — the flag is removed and the infinite effect taken off the player's current
 *       object;</li>
 *   <li><b>relog</b> — the persistent-data flag is checked on login and the stale effect removed;</li>
 *   <li><b>clone</b> — the marked entry moves onto the new player object.</li>
 * </ul>
 */
@EventBusSubscriber(modid = "academy")
public final class HeavenDisplay {
    /** Persistent-data marker: this player currently has the effect applied. */
    public static final String MARK = "academy_heaven_display";

    /** Who currently has the marker, by UUID → their player object. Rebuilt each update. */
    private static final Map<UUID, ServerPlayer> SHOWN = new HashMap<>();

    /** Extra players checked against every session's area; seeded by tests. */
    private static final List<ServerPlayer> BYSTANDERS = new ArrayList<>();

    /**
     * Static holder only; all state lives in the two collections below.
     */
    private HeavenDisplay() {
    }

    /** True while any player is marked. */
    static boolean busy() {
        return !SHOWN.isEmpty();
    }

    /**
     * One pass over all sessions, building the desired set and diffing it against {@link #SHOWN}. A
     * player is shown if they are among a session's contained entities, or a bystander inside a
     * session's area on the same level.
     */
    static void update() {
        // Keyed by UUID, so a player inside several overlapping sessions, or both contained and a
        // bystander, is counted once.
        Map<UUID, ServerPlayer> now = new HashMap<>();
        for (HeavenManifest.Session session : HeavenManifest.sessions()) {
            for (LivingEntity entity : session.inside) {
                if (entity instanceof ServerPlayer player && eligible(player)) {
                    now.put(player.getUUID(), player);
                }
            }
            for (ServerPlayer player : BYSTANDERS) {
                // A bystander must be on the session's own level object as well as inside its
                // area.
                if (player.level() == session.level && session.area.contains(player) && eligible(player)) {
                    now.put(player.getUUID(), player);
                }
            }
        }

        // show() leaves an already-correct player alone; departures are hidden.
        for (ServerPlayer player : now.values()) {
            // Runs for every desired player, not just arrivals; show() does nothing when the
            // infinite effect and flag are already in place.
            show(player);
        }
        for (var entry : SHOWN.entrySet()) {
            if (!now.containsKey(entry.getKey())) {
                // Departures are found against the old set, so this loop must run before SHOWN is
                // replaced below.
                hide(current(entry.getKey(), entry.getValue()));
            }
        }

        // Replaced wholesale, so a player stays marked only while some session still wants them on
        // this update.
        SHOWN.clear();
        SHOWN.putAll(now);
    }

    /** A player who can take the marker: alive and not a spectator. */
    private static boolean eligible(ServerPlayer player) {
        return player.isAlive() && !player.isSpectator();
    }

    /**
     * The player's object for removal: if they have since changed dimension the old object points at
     * the old level, so resolve their current object from the server; keep the old one if they have
     * left the server entirely.
     */
    private static ServerPlayer current(UUID id, ServerPlayer last) {
        // getPlayer gives null once the player has left the server, in which case the stale object
        // is the only one left to clean.
        ServerPlayer live = last.level().getServer().getPlayerList().getPlayer(id);
        return live != null ? live : last;
    }

    /**
     * Apply the marker. Reapplied whenever the effect is missing or not infinite, and left alone
     * otherwise — refreshing an already-correct infinite effect each tick would just re-send it.
     */
    private static void show(ServerPlayer player) {
        DeferredHolder<MobEffect, MobEffect> holder = AcademyEffects.HEAVEN;
        MobEffectInstance current = player.getEffect(holder);
        // A finite HEAVEN instance from elsewhere is overwritten with the infinite one while the
        // player is inside.
        if (current == null || !current.isInfiniteDuration()) {
            // Infinite duration; removed by hide() when the player leaves.
            player.addEffect(new MobEffectInstance(holder, MobEffectInstance.INFINITE_DURATION, 0, false, false, true));
        }
        // Re-stamp the flag if it is missing, so a later relog can find it.
        if (!player.getPersistentData().getBooleanOr(MARK, false)) {
            player.getPersistentData().putBoolean(MARK, true);
        }
    }

    /**
     * Remove the marker: clears the flag and removes the effect only when it is an infinite-duration
     * instance. Safe to call with null.
     */
    private static void hide(@Nullable ServerPlayer player) {
        if (player == null) {
            return;
        }
        // The flag goes unconditionally, but only an infinite effect is removed, so a finite
        // HEAVEN instance survives departure.
        player.getPersistentData().remove(MARK);
        DeferredHolder<MobEffect, MobEffect> holder = AcademyEffects.HEAVEN;
        MobEffectInstance current = player.getEffect(holder);
        if (current != null && current.isInfiniteDuration()) {
            player.removeEffect(holder);
        }
    }

    // ---- lifecycle repair (only the misfiring paths) -------------------------------------------

    /** Relog: a stale marker with no live session to own it must be cleared. */
    @SubscribeEvent
    public static void login(PlayerEvent.PlayerLoggedInEvent e) {
        // Any flag still set at login is cleared; SHOWN is not consulted, and the next update
        // re-shows the player if a session still contains them.
        if (e.getEntity() instanceof ServerPlayer player
                && player.getPersistentData().getBooleanOr(MARK, false)) {
            hide(player);
        }
    }

    /** Logout: drop a marked player from the set and remove their marker. */
    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
        // Removing from SHOWN first keeps the next update from hiding this player object a second
        // time.
        if (e.getEntity() instanceof ServerPlayer player && SHOWN.remove(player.getUUID()) != null) {
            hide(player);
        }
    }

    /** Clone: the new object takes over the marked entry. */
    @SubscribeEvent
    public static void clone(PlayerEvent.Clone e) {
        // The new object shares the old UUID, so the lookup finds the entry made for the old
        // object.
        if (e.getEntity() instanceof ServerPlayer player && SHOWN.containsKey(player.getUUID())) {
            // Move the shown entry onto the new object; re-stamp the flag if the effect is present.
            // The next update's show() reconciles the rest.
            SHOWN.put(player.getUUID(), player);
            // The flag is copied onto the new object only if the effect itself carried over.
            if (player.hasEffect(AcademyEffects.HEAVEN)) {
                player.getPersistentData().putBoolean(MARK, true);
            }
        }
    }

    /** Server stop: drop every marker and bystander so the next start begins clean. */
    @SubscribeEvent
    public static void stopped(ServerStoppedEvent e) {
        // These static collections outlive a server that stops while the game keeps running.
        SHOWN.clear();
        BYSTANDERS.clear();
    }

    // ---- test hooks ----------------------------------------------------------------------------

    /** GameTest: seed a bystander into the next diff. */
    public static void addBystanderForTest(ServerPlayer player) {
        BYSTANDERS.add(player);
    }

    public static void clearBystandersForTest() {
        BYSTANDERS.clear();
    }

    /** GameTest: whether this player is currently marked. */
    public static boolean shownForTest(ServerPlayer player) {
        return SHOWN.containsKey(player.getUUID());
    }
}
