/*
 * Ties each player's ability data in memory to the player's persistent NBT. Every reader goes
 * through of(): on the server the first lookup loads the tag under KEY. Each player tick advances
 * the data, sends any change to the client and writes it back every 20 ticks. A clone hands the
 * new player object its own copy, a logout writes a last time and forgets it, and server stop
 * forgets the rest. The client only holds what setClient received.
 */
package io.github.belleto.reacademycraft.capability;

import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The ability data of every player. Server data is kept per player UUID, loaded from the player's
 * persistent NBT on first use, stored back there while the player plays, copied onto the new player
 * object of a respawn and dropped on logout. The client keeps the synced copy of its own player.
 */
@EventBusSubscriber(modid = "academy")
public final class AbilityCapabilities {
    /** Key of the data in the player's persistent NBT. */
    public static final String KEY = "academy_ability";

    /**
     * Server copies by UUID, filled lazily by of() and emptied by logout and server stop.
     */
    private static final Map<UUID, PlayerAbilityData> SERVER = new HashMap<>();
    /**
     * Client copies, replaced whole on each sync; of() never creates an entry here, so an unsynced
     * player reads as empty.
     */
    private static final Map<UUID, PlayerAbilityData> CLIENT = new ConcurrentHashMap<>();

    private AbilityCapabilities() {
    }

    /** The player's data; empty for anything but a player, and on the client for players without a synced copy. */
    public static Optional<PlayerAbilityData> of(@Nullable Entity entity) {
        if (!(entity instanceof Player player)) return Optional.empty();
        if (player.level().isClientSide()) return Optional.ofNullable(CLIENT.get(player.getUUID()));
        // The loader runs only when no copy exists for the UUID; a player without the tag loads
        // from an empty compound.
        return Optional.of(SERVER.computeIfAbsent(player.getUUID(),
                id -> PlayerAbilityData.load(player.getPersistentData().getCompoundOrEmpty(KEY))));
    }

    /** Replaces the client's copy of its player's data with a synced {@link PlayerAbilityData#save()} tag. */
    public static void setClient(UUID player, CompoundTag snapshot) {
        CLIENT.put(player, PlayerAbilityData.client(snapshot));
    }

    private static void store(Player player, PlayerAbilityData data) {
        player.getPersistentData().put(KEY, data.save());
    }

    @SubscribeEvent
    public static void abilityTick(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Cannot be empty: for a server player of() always returns a value.
        PlayerAbilityData data = of(player).orElseThrow();
        data.tick(player);
        // The client's CP bar and overload follow the recovery; only a change is sent.
        AbilitySyncEvents.sync(player, false);
        // The game saves the persistent NBT on its own schedule (autosave, logout); a copy at most a second
        // old is what it finds.
        if (player.tickCount % 20 == 0) store(player, data);
    }

    /** HIGHEST, so the other clone listeners already see the new player's copy. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void abilityClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // The save-then-load round trip builds a separate object for the new player instead of
        // handing over the original's.
        PlayerAbilityData copy = PlayerAbilityData.load(of(event.getOriginal()).orElseThrow().save());
        if (event.isWasDeath()) copy.respawn();
        // The map entry and the NBT are both replaced at once, so the new player's persistent data
        // already matches when later listeners run.
        SERVER.put(player.getUUID(), copy);
        store(player, copy);
    }

    /** LOWEST, so the other logout listeners still find the data. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void abilityLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Player player = event.getEntity();
        if (player.level().isClientSide()) return;
        // Removed first, so a later lookup reloads from the NBT written here; null when nothing
        // ever looked the player up.
        PlayerAbilityData data = SERVER.remove(player.getUUID());
        if (data != null) store(player, data);
    }

    @SubscribeEvent
    public static void abilityStopped(ServerStoppedEvent event) {
        // Drops whatever logout did not, so no copies outlive the server; nothing is stored at
        // this point.
        SERVER.clear();
    }
}
