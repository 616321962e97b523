/*
 * Tracks on the server which players should show dark wings and tells clients when that changes.
 * After each player tick, update compares shouldDeploy (alive, not spectator, ability active and
 * equal to the dark matter category) with the shared DEPLOYED set. Only on a change does it edit
 * the set and send DarkWingState to the player and everyone tracking them. The logout, dimension,
 * respawn and server-stop handlers clear entries.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import io.github.belleto.reacademycraft.network.DarkWingState;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = "academy")
public final class DarkWings {
	/**
	 * Shared by every handler below; keyed by UUID, so an entry outlives the entity object until
	 * one of the removal events runs.
	 */
	private static final Set<UUID> DEPLOYED = new HashSet<>();

	private DarkWings() {
	}

	public static boolean shouldDeploy(ServerPlayer player) {
		PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
		// A player without the ability capability counts as not deployed.
		return data != null && player.isAlive() && !player.isSpectator() && data.isActive()
				&& DarkMatter.CATEGORY.equals(data.getAbility());
	}

	public static boolean deployed(ServerPlayer player) {
		return DEPLOYED.contains(player.getUUID());
	}

	private static void update(ServerPlayer player) {
		boolean want = shouldDeploy(player);
		// Packets go out only on transitions, not every tick, so clients rely on the state they
		// last received.
		if (want == DEPLOYED.contains(player.getUUID())) {
			return;
		}
		if (want) {
			DEPLOYED.add(player.getUUID());
		} else {
			DEPLOYED.remove(player.getUUID());
		}
		// Without a network connection the set is still updated, but nothing is sent.
		if (player.connection != null) {
			PacketDistributor.sendToPlayersTrackingEntityAndSelf(player, new DarkWingState(player.getId(), want));
		}
	}

	public static void tickForTest(ServerPlayer player) {
		update(player);
	}

	@SubscribeEvent
	public static void playerTick(PlayerTickEvent.Post e) {
		if (e.getEntity() instanceof ServerPlayer p) {
			update(p);
		}
	}

	@SubscribeEvent
	public static void startTracking(PlayerEvent.StartTracking e) {
		// A watcher who starts tracking later missed the transition packet, so the current wing
		// state is sent to them alone.
		if (e.getTarget() instanceof ServerPlayer target
				&& e.getEntity() instanceof ServerPlayer watcher
				&& DEPLOYED.contains(target.getUUID())
				&& watcher.connection != null) {
			PacketDistributor.sendToPlayer(watcher, new DarkWingState(target.getId(), true));
		}
		// Active white-wing flight is also replayed to the new watcher with the target's current
		// flight mode.
		if (e.getTarget() instanceof ServerPlayer target
				&& e.getEntity() instanceof ServerPlayer watcher
				&& watcher.connection != null && WhiteWingFlight.active(target)) {
			PacketDistributor.sendToPlayer(watcher, new DarkWingAction(target.getId(),
					5, WhiteWingFlight.mode(target), 0.0F));
		}
	}

	@SubscribeEvent
	public static void logout(PlayerEvent.PlayerLoggedOutEvent e) {
		// Dropping the entry makes the next tick see a change and resend the state if the player
		// still qualifies.
		DEPLOYED.remove(e.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void dimension(PlayerEvent.PlayerChangedDimensionEvent e) {
		DEPLOYED.remove(e.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void respawn(PlayerEvent.PlayerRespawnEvent e) {
		DEPLOYED.remove(e.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void stopped(ServerStoppedEvent e) {
		DEPLOYED.clear();
	}
}
