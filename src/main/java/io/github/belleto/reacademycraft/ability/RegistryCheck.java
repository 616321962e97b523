package io.github.belleto.reacademycraft.ability;

import io.github.belleto.reacademycraft.api.CategoryDefinition;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.network.AbilityRegistryCheck;
import io.github.belleto.reacademycraft.network.AbilityRegistryVerdict;
import io.github.belleto.reacademycraft.network.AcademyNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Compares the client's ability registry against the server's at login, so an
 * addon installed on only one side is a readable disconnect instead of a
 * silently misbehaving catalogue.
 */
@EventBusSubscriber(modid = "academy")
public final class RegistryCheck {
	private RegistryCheck() {
	}

	/** Ticks a client has to answer the check before it is disconnected. */
	public static final int ANSWER_TICKS = 1200;

	/** Number of problems listed in the disconnect message. */
	public static final int SHOWN = 5;

	/**
	 * Maps a player UUID to a game-time deadline. The entry goes away on answer, timeout or
	 * logout.
	 */
	private static final Map<UUID, Long> PENDING = new HashMap<>();

	/** Stable, comparable description of one registered definition. */
	public static List<String> entries(AbilityRegistry registry) {
		// Categories come first, then skills, each in registry order. A skill without a category
		// is written as "-".
		List<String> out = new ArrayList<>();
		for (CategoryDefinition category : registry.categories()) {
			out.add("category " + category.id());
		}
		for (SkillDefinition skill : registry.skills()) {
			out.add("skill " + skill.id() + " " + skill.kind() + " "
					+ (skill.category() == null ? "-" : skill.category().toString()));
		}
		return out;
	}

	/** Entries the client lacks, then entries only the client has. */
	public static List<String> problems(List<String> server, List<String> client) {
		// Here mine is the client's list and theirs is the server's. The sets drop duplicates but
		// keep first-seen order. Server [a, b] against client [b, c] gives ["missing a", "extra
		// c"].
		LinkedHashSet<String> mine = new LinkedHashSet<>(client);
		LinkedHashSet<String> theirs = new LinkedHashSet<>(server);
		List<String> out = new ArrayList<>();
		for (String entry : theirs) {
			if (!mine.contains(entry)) {
				out.add("missing " + entry);
			}
		}
		for (String entry : mine) {
			if (!theirs.contains(entry)) {
				out.add("extra " + entry);
			}
		}
		return out;
	}

	@SubscribeEvent
	public static void registryCheckOnLogin(PlayerEvent.PlayerLoggedInEvent event) {
		// Players without a connection are never checked or held pending.
		if (!(event.getEntity() instanceof ServerPlayer player) || player.connection == null) {
			return;
		}
		// The deadline is ANSWER_TICKS after login, measured in the player's level time.
		PENDING.put(player.getUUID(), player.level().getGameTime() + ANSWER_TICKS);
		AcademyNetwork.send(player, new AbilityRegistryCheck(entries(AbilityRegistry.INSTANCE)));
	}

	@SubscribeEvent
	public static void registryCheckOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
		PENDING.remove(event.getEntity().getUUID());
	}

	@SubscribeEvent
	public static void registryCheckOnTick(PlayerTickEvent.Post event) {
		if (!(event.getEntity() instanceof ServerPlayer player)) {
			return;
		}
		Long deadline = PENDING.get(player.getUUID());
		// The check is strictly later than the deadline. Login at time T disconnects at the first
		// tick after T + 1200.
		if (deadline != null && player.level().getGameTime() > deadline) {
			PENDING.remove(player.getUUID());
			// A check not answered in time blocks the join rather than
			// trusting the client.
			player.connection.disconnect(Component.translatable("academy.registry.unverified"));
		}
	}

	public static boolean pending(ServerPlayer player) {
		return PENDING.containsKey(player.getUUID());
	}

	public static void expectForTest(ServerPlayer player, long deadline) {
		PENDING.put(player.getUUID(), deadline);
	}

	/** Records one client answer and disconnects on a mismatch. */
	public static boolean answer(ServerPlayer player, AbilityRegistryVerdict verdict) {
		// An answer with no pending check is ignored. A zero-count verdict clears the pending
		// entry and lets the player stay.
		if (PENDING.remove(player.getUUID()) == null || verdict.count() == 0) {
			return false;
		}
		List<String> problems = verdict.problems();
		// At most SHOWN problems are listed, while the count is the verdict's own. With 8 problems
		// the first 5 are shown and the count reads 8.
		String shown = String.join(", ", problems.subList(0, Math.min(SHOWN, problems.size())));
		player.connection.disconnect(Component.translatable(
				"academy.registry.mismatch", verdict.count(), shown));
		return true;
	}
}
