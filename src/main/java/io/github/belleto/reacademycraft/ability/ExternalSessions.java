/*
 * Keeps live sessions of addon skills started by non-natural actors, advances them on each server
 * tick, and ends them on request, lost heartbeat, ineligibility, finish or server stop. activate
 * runs a chain of refusals, then hands the behavior a Session that serves as its
 * ActivationContext; only STARTED outcomes of non-instant skills are stored. Callers keep held
 * skills alive with hold, which stamps the heartbeat that tick compares against HEARTBEAT_TIMEOUT.
 * The two static maps are unsynchronized and shared by all actors; cooldowns are written through
 * the Session and read by activate.
 */
package io.github.belleto.reacademycraft.ability;

import com.mojang.logging.LogUtils;

import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.api.ActivationOutcome;
import io.github.belleto.reacademycraft.api.ActorKind;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.api.StopReason;
import io.github.belleto.reacademycraft.api.mc.AbilityActor;
import io.github.belleto.reacademycraft.api.mc.ActivationContext;
import io.github.belleto.reacademycraft.api.mc.ResourcePolicy;
import io.github.belleto.reacademycraft.api.mc.SkillBehavior;
import io.github.belleto.reacademycraft.config.AcademyConfig;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@EventBusSubscriber(modid = "academy")
public final class ExternalSessions {
	private ExternalSessions() {
	}

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Ticks without a heartbeat before a held external skill is stopped.
	 */
	public static final int HEARTBEAT_TIMEOUT = 10;

	/**
	 * Actor id to skill to live session; inner maps are LinkedHashMap so tick visits an actor's
	 * sessions in start order, and remove drops an inner map once it is empty.
	 */
	private static final Map<UUID, Map<AbilityId, Session>> SESSIONS = new HashMap<>();
	/**
	 * Actor id to skill to the game time at which the cooldown ends; expired entries are only
	 * overwritten, and the map is cleared at server stop.
	 */
	private static final Map<UUID, Map<AbilityId, Long>> COOLDOWNS = new HashMap<>();

	/**
	 * Throws instead of refusing when called off the server thread; a level whose server is null
	 * is not checked.
	 */
	private static void requireServerThread(AbilityActor actor) {
		MinecraftServer server = actor.level().getServer();
		if (server != null && !server.isSameThread()) {
			throw new IllegalStateException("External activation must run on the server thread");
		}
	}

	/**
	 * Finiteness is tested before BlockPos.containing so a NaN or infinite position never reaches
	 * the loaded-chunk lookup.
	 */
	private static boolean usable(AbilityActor actor) {
		if (!actor.valid()) {
			return false;
		}
		Vec3 pos = actor.position();
		return pos != null
				&& Double.isFinite(pos.x) && Double.isFinite(pos.y) && Double.isFinite(pos.z)
				&& actor.level().isLoaded(BlockPos.containing(pos));
	}

	// region Activation

	/**
	 * Attempts to start an addon-defined skill for a non-natural actor. Academy
	 * ids are refused as permission, not started. The behavior's cost is scaled
	 * by the skill's cp and overload speed config and charged through the given
	 * ResourcePolicy; without a policy the start is refused as a resource
	 * failure. Config-disabled skills are refused as disabled. One start per
	 * (actor, skill).
	 */
	public static ActivationOutcome activate(AbilityActor actor, AbilityId skill, @Nullable ResourcePolicy policy) {
		if (actor == null || skill == null) {
			return ActivationOutcome.REFUSED_INVALID;
		}
		// Runs after the null check because it dereferences the actor's level.
		requireServerThread(actor);
		// Natural actors are not started here.
		if (actor.kind() == null || actor.kind() == ActorKind.NATURAL || !usable(actor)) {
			return ActivationOutcome.REFUSED_INVALID;
		}
		SkillDefinition definition = AbilityRegistry.INSTANCE.skill(skill);
		if (definition == null || definition.kind() == ActivationKind.PASSIVE) {
			return ActivationOutcome.REFUSED_INVALID;
		}
		if (skill.isAcademy()) {
			// External starts are addon-only.
			return ActivationOutcome.REFUSED_PERMISSION;
		}
		SkillBehavior behavior = SkillBehaviorRegistry.INSTANCE.behavior(skill);
		if (behavior == null) {
			return ActivationOutcome.REFUSED_INVALID;
		}
		Identifier location = RegistryViews.location(skill);
		if (!AcademyConfig.skillEnabled(location)) {
			return ActivationOutcome.REFUSED_DISABLED;
		}
		if (SafetyService.interfered(actor)) {
			return ActivationOutcome.REFUSED_INTERFERED;
		}
		long now = actor.level().getGameTime();
		// With no entry, cooldownEnd returns Long.MIN_VALUE, so any time passes; setCooldown(20)
		// at time 100 stores 120, refusing through 119 and allowing at 120.
		if (cooldownEnd(actor.id(), skill) > now) {
			return ActivationOutcome.REFUSED_COOLDOWN;
		}
		// At most one live session per actor and skill; a second start while one runs is refused
		// as invalid.
		if (session(actor, skill) != null) {
			return ActivationOutcome.REFUSED_INVALID;
		}
		// A start without a resource policy is refused.
		if (policy == null) {
			return ActivationOutcome.REFUSED_RESOURCE;
		}
		// Built before start so the behavior can pay and set cooldowns from inside start; its
		// heartbeat begins at now.
		Session session = new Session(actor, skill, definition.kind(), behavior, policy, now);
		ActivationOutcome outcome;
		try {
			outcome = behavior.start(session);
		} catch (RuntimeException exception) {
			LOGGER.error("The behavior of {} ({}) threw in an external start by {}", skill, AbilityRegistry.INSTANCE.owner(skill), actor.kind(), exception);
			return ActivationOutcome.REFUSED_INVALID;
		}
		if (outcome == null) {
			return ActivationOutcome.REFUSED_INVALID;
		}
		if (outcome == ActivationOutcome.STARTED) {
			// Instant skills finish inside start, so they are reported as PERFORMED and never
			// stored or ticked; outcomes other than STARTED are returned without storing.
			if (definition.kind() == ActivationKind.INSTANT) {
				return ActivationOutcome.PERFORMED;
			}
			// Stored only after start returns, so active reports false for this skill during its
			// own start.
			SESSIONS.computeIfAbsent(actor.id(), id -> new LinkedHashMap<>()).put(skill, session);
		}
		return outcome;
	}

	private static long cooldownEnd(UUID actor, AbilityId skill) {
		Map<AbilityId, Long> map = COOLDOWNS.get(actor);
		Long end = map == null ? null : map.get(skill);
		return end == null ? Long.MIN_VALUE : end;
	}

	@Nullable
	private static Session session(AbilityActor actor, AbilityId skill) {
		Map<AbilityId, Session> map = SESSIONS.get(actor.id());
		return map == null ? null : map.get(skill);
	}

	// endregion

	// region Control

	public static boolean active(AbilityActor actor, AbilityId skill) {
		return actor != null && session(actor, skill) != null;
	}

	/**
	 * Stamps the heartbeat on any stored session, though tick checks it only for HELD ones.
	 */
	public static boolean hold(AbilityActor actor, AbilityId skill) {
		Session session = actor == null ? null : session(actor, skill);
		if (session == null) {
			return false;
		}
		session.heartbeat = actor.level().getGameTime();
		return true;
	}

	public static boolean stop(AbilityActor actor, AbilityId skill) {
		Session session = actor == null ? null : session(actor, skill);
		if (session == null) {
			return false;
		}
		end(session, StopReason.REQUESTED);
		return true;
	}

	public static int count(AbilityActor actor) {
		Map<AbilityId, Session> map = SESSIONS.get(actor.id());
		return map == null ? 0 : map.size();
	}

	/**
	 * Removes before calling the stop hook, so a hook that calls stop or active finds no session
	 * and cannot end it twice; a throwing hook is logged and the session stays removed.
	 */
	private static void end(Session session, StopReason reason) {
		remove(session);
		try {
			session.behavior.stop(session, reason);
		} catch (RuntimeException exception) {
			LOGGER.error("The behavior of {} threw in an external stop", session.skill, exception);
		}
	}

	/**
	 * The identity check keeps an outdated session object from removing a newer one stored under
	 * the same skill.
	 */
	private static void remove(Session session) {
		Map<AbilityId, Session> map = SESSIONS.get(session.actor.id());
		if (map != null && map.get(session.skill) == session) {
			map.remove(session.skill);
			if (map.isEmpty()) {
				SESSIONS.remove(session.actor.id());
			}
		}
	}

	// endregion

	// region Ticking

	@SubscribeEvent
	public static void externalSessionsOnServerTick(ServerTickEvent.Post event) {
		tick();
	}

	public static void tickForTest() {
		tick();
	}

	private static void tick() {
		// Loops over copies because end and remove change both map levels mid-iteration, and
		// behaviors may start or stop sessions from their tick.
		for (Map<AbilityId, Session> map : List.copyOf(SESSIONS.values())) {
			for (Session session : List.copyOf(map.values())) {
				AbilityActor actor = session.actor;
				if (!usable(actor) || SafetyService.interfered(actor)) {
					end(session, StopReason.INELIGIBLE);
					continue;
				}
				if (session.kind == ActivationKind.HELD
						&& actor.level().getGameTime() - session.heartbeat > HEARTBEAT_TIMEOUT) {
					end(session, StopReason.HEARTBEAT_LOST);
					continue;
				}
				boolean going;
				try {
					going = session.behavior.tick(session);
				} catch (RuntimeException exception) {
					// A throwing tick ends the session without calling its
					// stop hook.
					remove(session);
					LOGGER.error("The behavior of {} threw in an external tick; its session ended", session.skill, exception);
					continue;
				}
				// A session already ended or replaced during its own tick is
				// not stopped again.
				if (!going && session(actor, session.skill) == session) {
					end(session, StopReason.FINISHED);
				}
			}
		}
	}

	@SubscribeEvent
	public static void externalSessionsOnServerStopping(ServerStoppingEvent event) {
		// Every remaining session gets its stop hook with INELIGIBLE before cooldowns are cleared.
		for (Map<AbilityId, Session> map : List.copyOf(SESSIONS.values())) {
			for (Session session : List.copyOf(map.values())) {
				end(session, StopReason.INELIGIBLE);
			}
		}
		COOLDOWNS.clear();
	}

	// endregion

	private static final class Session implements ActivationContext {
		final AbilityActor actor;
		final AbilityId skill;
		final ActivationKind kind;
		final SkillBehavior behavior;
		final ResourcePolicy policy;
		/**
		 * Game time at start; age counts from it.
		 */
		final long started;
		long heartbeat;

		Session(AbilityActor actor, AbilityId skill, ActivationKind kind, SkillBehavior behavior,
				ResourcePolicy policy, long started) {
			this.actor = actor;
			this.skill = skill;
			this.kind = kind;
			this.behavior = behavior;
			this.policy = policy;
			this.started = started;
			this.heartbeat = started;
		}

		@Override
		public AbilityId skill() {
			return skill;
		}

		@Override
		public AbilityActor actor() {
			return actor;
		}

		@Override
		public ServerPlayer naturalUser() {
			return null;
		}

		@Override
		public int slot() {
			return -1;
		}

		@Override
		public int age() {
			// Clamped to 0..Integer.MAX_VALUE, so a game clock behind the start time yields 0
			// rather than a negative age.
			return (int) Math.max(0, Math.min(Integer.MAX_VALUE, actor.level().getGameTime() - started));
		}

		@Override
		public float proficiency() {
			// External actors have no proficiency.
			return 0;
		}

		@Override
		public boolean pay(float cp, float overload) {
			// Negative or non-finite costs throw instead of reaching the policy.
			if (!Float.isFinite(cp) || !Float.isFinite(overload) || cp < 0 || overload < 0) {
				throw new IllegalArgumentException("Invalid cost " + cp + ", " + overload);
			}
			Identifier location = RegistryViews.location(skill);
			// Balance config scales what the caller asked, then the resource
			// policy charges the scaled cost.
			cp *= AcademyConfig.skillCpSpeed(location);
			// With a cp speed of 2, pay(5, 0) charges the policy 10 cp.
			overload *= AcademyConfig.skillOverloadSpeed(location);
			return policy.pay(actor, skill, cp, overload);
		}

		@Override
		public void addProficiency(float amount) {
			if (!Float.isFinite(amount) || amount < 0) {
				throw new IllegalArgumentException("Invalid proficiency " + amount);
			}
			// No-op: external actors gain no proficiency.
		}

		@Override
		public void setCooldown(int ticks) {
			// Allowed range is 0 to 72000 ticks; 0 stores the current time, which activate already
			// accepts since it refuses only while the end is later than now.
			if (ticks < 0 || ticks > 72_000) {
				throw new IllegalArgumentException("Invalid cooldown " + ticks);
			}
			COOLDOWNS.computeIfAbsent(actor.id(), id -> new HashMap<>())
					.put(skill, actor.level().getGameTime() + ticks);
		}
	}
}
