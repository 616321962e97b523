/*
 * Tracks the running sessions of addon skills for each player and drives them through their
 * SkillBehavior. addToDispatch registers dispatch entries whose lambdas call start, release,
 * renew, cancel, stop and ageOn here. start checks that the player may use the skill, calls the
 * behavior and keeps a Session for held and toggled skills. Each server player tick re-checks
 * eligibility, the held heartbeat and the behavior's own tick, and ends sessions that fail any of
 * them. Logout, dimension change and clone events end a player's sessions, and every path out goes
 * through remove, so SESSIONS is the single shared state.
 */
package io.github.belleto.reacademycraft.ability;

import com.mojang.logging.LogUtils;

import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.api.ActivationOutcome;
import io.github.belleto.reacademycraft.api.StopReason;
import io.github.belleto.reacademycraft.api.mc.AbilityActor;
import io.github.belleto.reacademycraft.api.mc.ActivationContext;
import io.github.belleto.reacademycraft.api.mc.SkillBehavior;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SkillCatalog;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

import org.slf4j.Logger;

/**
 * The sessions of addon skills. Ticks, key events and drops reach the owning behavior of each session.
 */
@EventBusSubscriber(modid = "academy")
public final class AddonSessions {
    private AddonSessions() {
    }

    private static final Logger LOGGER = LogUtils.getLogger();

    /** How long a held session survives without a renewal before it loses heartbeat. */
    public static final int HEARTBEAT_TIMEOUT = 10;

    /**
     * Outer key is the player's UUID, inner key the skill; the inner LinkedHashMap keeps start
     * order, so ticks and stopAll visit sessions oldest first. An inner map is dropped once it
     * empties, so a present entry always holds at least one session.
     */
    private static final Map<UUID, Map<Identifier, Session>> SESSIONS = new HashMap<>();

    /**
     * Registers the dispatch entries of an addon skill: a cast that starts it and, for held and toggled
     * skills, owners whose actions reach its session.
     */
    static void addToDispatch(Identifier skill, ActivationKind kind) {
        // The skill's string form prefixes every dispatch name, e.g. "<skill>.start" and
        // "<skill>.release".
        String key = skill.toString();
        var toggleSession = kind == ActivationKind.TOGGLE;
        // Instant skills, and any other kind besides held and toggled, get only a start cast,
        // because they never keep a session for later actions to reach.
        if (kind != ActivationKind.HELD && !toggleSession) {
            // Skills that are neither held nor toggled get no owner.
            SkillDispatch.addAddon(skill, null, new SkillDispatch.Cast(
                    new SkillDispatch.Named<>(key + ".start", (player, data, slot) -> {
                        var outcome = start(player, data, skill, slot);
                        // The cast reports success as null and a refusal as the outcome's name, so
                        // any non-null string means the skill did not start.
                        return outcome.accepted() ? null : outcome.name();
                    }), null));
            return;
        }
        // Only held skills get a release action; a toggled session ends through cancel, stop or
        // its own behavior.
        var release = kind == ActivationKind.HELD
                ? new SkillDispatch.Named<SkillDispatch.SlotAction>(key + ".release", (p, s) -> release(p, s, skill))
                : null;
        var cancel = new SkillDispatch.Named<SkillDispatch.SlotAction>(key + ".cancel",
                (p, s) -> stopOnSlot(p, s, skill, StopReason.CANCELLED));
        // The renewal keeps a held skill alive.
        var renew = kind == ActivationKind.HELD
                ? new SkillDispatch.Named<SkillDispatch.SlotAction>(key + ".renew", (p, s) -> renew(p, s, skill))
                : null;
        var age = kind == ActivationKind.TOGGLE
                ? new SkillDispatch.Named<SkillDispatch.Age>(key + ".ageOn", (p, s) -> ageOn(p, s, skill))
                : null;
        // The two owners are identical except for the reason their stop action reports: the
        // registered owner uses ALL_STOPPED, while the one carried by the cast uses SWITCHED_OFF.
        var owner = new SkillDispatch.Owner(key, release, cancel, renew, new SkillDispatch.Named<>(key + ".stop",
                    (SkillDispatch.PlayerAction) p -> stop(p, skill, StopReason.ALL_STOPPED)), age);
        var toggleOwner = new SkillDispatch.Owner(key, release, cancel, renew, new SkillDispatch.Named<>(key + ".stop",
                    (SkillDispatch.PlayerAction) p -> stop(p, skill, StopReason.SWITCHED_OFF)), age);
        SkillDispatch.addAddon(skill, owner, new SkillDispatch.Cast(
                new SkillDispatch.Named<>(key + ".start", (p, data, slot) -> {
                    var outcome = start(p, data, skill, slot);
                    return outcome.accepted() ? null : outcome.name();
                }), toggleOwner));
    }

    /**
     * Starts an addon skill for the player and returns what happened; a refusal returns a refused outcome.
     */
    public static ActivationOutcome start(ServerPlayer player, @Nullable PlayerAbilityData data,
                                           Identifier skill, int slot) {
        // The checks run in a fixed order, and the first failure decides the reported outcome;
        // e.g. an unlearned skill that is also cooling down reports REFUSED_UNLEARNED, not
        // REFUSED_COOLDOWN.
        var id = RegistryViews.id(skill);
        var definition = AbilityRegistry.INSTANCE.skill(id);
        var behavior = SkillBehaviorRegistry.INSTANCE.behavior(id);

        if (definition == null || behavior == null || !player.isAlive() || player.isSpectator()) {
            return ActivationOutcome.REFUSED_INVALID;
        }
        var catalog = SkillCatalog.find(skill);
        if (data == null || data.isReadOnly() || !data.hasAbility()
                || !data.hasLearned(skill) || catalog == null || !catalog.offeredTo(data.getAbility())) {
            return ActivationOutcome.REFUSED_UNLEARNED;
        }
        if (!AcademyConfig.skillEnabled(skill)) {
            return ActivationOutcome.REFUSED_DISABLED;
        }
        if (!data.isActive()) {
            return ActivationOutcome.REFUSED_INACTIVE;
        }
        if (data.isOverloadLocked()) {
            return ActivationOutcome.REFUSED_OVERLOAD;
        }
        if (data.isInterfering()) {
            return ActivationOutcome.REFUSED_INTERFERED;
        }
        if (data.getCooldown(skill) > 0) {
            return ActivationOutcome.REFUSED_COOLDOWN;
        }
        // A skill only starts while no container other than the player's inventory is open.
        if (player.containerMenu != player.inventoryMenu) {
            return ActivationOutcome.REFUSED_INVALID;
        }
        // A player can run at most one session per skill, so starting a skill that is already
        // running is refused rather than replacing it.
        if (session(player, skill) != null) {
            return ActivationOutcome.REFUSED_INVALID;
        }

        // The start time also seeds the heartbeat, giving a new held session the full timeout
        // before its first renewal.
        var context = new Session(player, id, skill, slot, definition.kind(), behavior,
                player.level().getGameTime());
        ActivationOutcome outcome;
        try {
            outcome = behavior.start(context);
        } catch (RuntimeException e) {
            // No session is registered yet, so there is nothing to drop: refuse instead.
            failed(context, "start", e);
            return ActivationOutcome.REFUSED_INVALID;
        }
        if (outcome == null) {
            LOGGER.error("The behavior of {} ({}) returned no outcome", skill, AbilityRegistry.INSTANCE.owner(id));
            return ActivationOutcome.REFUSED_INVALID;
        }
        // Only STARTED registers a session; every other outcome the behavior returns is passed
        // back unchanged with nothing kept.
        if (outcome == ActivationOutcome.STARTED) {
            if (definition.kind() == ActivationKind.INSTANT) {
                // An instant skill keeps no session.
                return ActivationOutcome.PERFORMED;
            }
            // The session is stored only after behavior.start returned normally, so a throwing or
            // refusing behavior never leaves a live entry.
            SESSIONS.computeIfAbsent(player.getUUID(), ignored -> new LinkedHashMap<>()).put(skill, context);
        }
        return outcome;
    }

    /**
     * The live session of a skill, or {@code null} when it is off.
     */
    @Nullable
    public static ActivationContext session(ServerPlayer player, Identifier skill) {
        var sessions = SESSIONS.get(player.getUUID());
        return sessions == null ? null : sessions.get(skill);
    }

    /**
     * The number of live sessions for the player, zero when none are stored.
     */
    public static int count(ServerPlayer player) {
        var sessions = SESSIONS.get(player.getUUID());
        return sessions == null ? 0 : sessions.size();
    }

    /**
     * The skill's session if it runs on the given slot, otherwise {@code null}.
     */
    @Nullable
    private static Session onSlot(ServerPlayer player, int slot, Identifier skill) {
        // Slot-bound actions only touch a session started from that same slot; a key event on
        // another slot is ignored.
        var current = (Session) session(player, skill);
        return current != null && current.slot == slot ? current : null;
    }

    private static void renew(ServerPlayer player, int slot, Identifier skill) {
        var current = onSlot(player, slot, skill);
        if (current != null) {
            // tick compares this time with the current game time to decide whether a held session
            // has lost its heartbeat.
            current.heartbeat = player.level().getGameTime();
        }
    }

    private static void release(ServerPlayer player, int slot, Identifier skill) {
        var current = onSlot(player, slot, skill);
        if (current == null) {
            return;
        }
        // The session is removed before the behavior's release runs, so release sees the skill as
        // off, and a throwing release cannot leave it registered.
        remove(current);
        try {
            current.behavior.release(current);
        } catch (RuntimeException e) {
            failed(current, "release", e);
        }
    }

    private static int ageOn(ServerPlayer player, int slot, Identifier skill) {
        // The age of the skill's session on the slot, or -1 when there is none.
        var current = onSlot(player, slot, skill);
        return current == null ? -1 : current.age();
    }

    private static void stopOnSlot(ServerPlayer player, int slot, Identifier skill, StopReason reason) {
        var current = onSlot(player, slot, skill);
        if (current != null) {
            end(current, reason);
        }
    }

    public static void stop(ServerPlayer player, Identifier skill, StopReason reason) {
        var current = (Session) session(player, skill);
        if (current != null) {
            end(current, reason);
        }
    }

    private static void stopAll(ServerPlayer player, StopReason reason) {
        var sessions = SESSIONS.get(player.getUUID());
        if (sessions == null) {
            return;
        }
        // The values are copied because end removes entries from this map during the loop, which
        // would otherwise break the iteration.
        for (var session : List.copyOf(sessions.values())) {
            end(session, reason);
        }
    }

    private static void end(Session session, StopReason reason) {
        remove(session);
        try {
            session.behavior.stop(session, reason);
        } catch (RuntimeException e) {
            failed(session, "stop", e);
        }
    }

    private static void remove(Session session) {
        var sessions = SESSIONS.get(session.player.getUUID());
        // The identity check keeps a stale session from removing a newer session of the same skill
        // that has since taken its place.
        if (sessions != null && sessions.get(session.location) == session) {
            sessions.remove(session.location);
            if (sessions.isEmpty()) {
                SESSIONS.remove(session.player.getUUID());
            }
        }
    }

    /**
     * A session whose behavior threw is dropped rather than left to throw every tick.
     */
    private static void failed(Session session, String call, RuntimeException exception) {
        // Calling remove again after end or release already removed the session does nothing,
        // because of the identity check.
        remove(session);
        // SLF4J treats the trailing exception as the throwable, so its stack trace is logged after
        // the three filled placeholders.
        LOGGER.error("The behavior of {} ({}) threw in {}; its session ended",
                session.location, AbilityRegistry.INSTANCE.owner(session.id), call, exception);
    }

    @SubscribeEvent
    public static void addonSessionsOnPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tick(player);
        }
    }

    /** Runs one tick of the player's sessions, for tests. */
    public static void tickForTest(ServerPlayer player) {
        tick(player);
    }

    private static void tick(ServerPlayer player) {
        var sessions = SESSIONS.get(player.getUUID());
        if (sessions == null) {
            return;
        }
        // Game time is read once, so every session in this tick is judged against the same moment.
        var eventTime = player.level().getGameTime();
        // Player data is also read once here, while each Session looks it up again on every query.
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        for (var session : List.copyOf(sessions.values())) {
            // Sessions are keyed by UUID, so a stored player object that is not this exact
            // instance counts as ineligible and ends.
            boolean owner = session.player == player;
            // This is looser than start: overload lock, cooldown, the config switch and open
            // containers do not end a running session.
            boolean eligible = owner && player.isAlive() && !player.isSpectator()
                && data != null && !data.isReadOnly() && data.hasAbility()
                && data.hasLearned(session.location) && data.isActive() && !data.isInterfering();
            if (!eligible) {
                // A session whose player can no longer use the skill ends.
                end(session, StopReason.INELIGIBLE);
                continue;
            }
            // The literal 10 matches HEARTBEAT_TIMEOUT; with a heartbeat at time 100, the session
            // survives through 110 and ends at 111, when the gap is 11.
            if (session.kind == ActivationKind.HELD && eventTime - session.heartbeat > 10L) {
                // A held session ends once its renewals stop.
                end(session, StopReason.HEARTBEAT_LOST);
                continue;
            }
            boolean going;
            try {
                going = session.behavior.tick(session);
            } catch (RuntimeException e) {
                failed(session, "tick", e);
                continue;
            }
            // The identity check skips sessions the behavior already ended or replaced during its
            // own tick, so stop is not called on them twice.
            if (!going && session(player, session.location) == session) {
                // The behavior is done but did not end the session itself.
                end(session, StopReason.FINISHED);
            }
        }
    }

    @SubscribeEvent
    public static void addonSessionsOnLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stopAll(player, StopReason.LOGGED_OUT);
        }
    }

    public static void addonSessionsOnDeath(LivingDeathEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stopAll(player, StopReason.INELIGIBLE);
        }
    }

    /** Sessions do not cross dimensions. */
    @SubscribeEvent
    public static void addonSessionsOnDimensionChange(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            stopAll(player, StopReason.INELIGIBLE);
        }
    }

    /** The sessions of the replaced player end when it is cloned. */
    @SubscribeEvent
    public static void addonSessionsOnClone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer old)) {
            return;
        }
        var sessions = SESSIONS.get(old.getUUID());
        if (sessions == null) {
            return;
        }
        for (var session : List.copyOf(sessions.values())) {
            // Only sessions still holding the old player object end; a session already bound to
            // another player object under the same UUID is left alone.
            if (session.player == old) {
                end(session, StopReason.INELIGIBLE);
            }
        }
    }

    /**
     * One running activation. Queries resolve through the player's data at the moment they are asked.
     */
    private static final class Session implements ActivationContext {
        /**
         * The player object the session was started for; tick and the clone handler compare it by
         * identity.
         */
        final ServerPlayer player;
        final AbilityId id;
        /**
         * The skill's identifier, used as the key in SESSIONS and for data lookups such as
         * proficiency and cooldown.
         */
        final Identifier location;
        /**
         * The slot the skill was cast from; release, renew, cancel and ageOn only act on a
         * matching slot.
         */
        final int slot;
        /**
         * Copied from the skill definition at start; tick applies the heartbeat rule only when it
         * is HELD.
         */
        final ActivationKind kind;
        final SkillBehavior behavior;
        /**
         * Game time at start, used to compute age().
         */
        final long started;
        /** The game time of the most recent renewal. */
        long heartbeat;
        private final NaturalActor actor;

        Session(ServerPlayer player, AbilityId id, Identifier location, int slot,
                ActivationKind kind, SkillBehavior behavior, long started) {
            this.player = player;
            this.id = id;
            this.location = location;
            this.slot = slot;
            this.kind = kind;
            this.behavior = behavior;
            this.started = started;
            this.heartbeat = started;
            this.actor = new NaturalActor(player);
        }

        /**
         * Data is looked up on every call rather than cached, so queries see the player's current
         * data and return safe defaults when it is absent.
         */
        private @Nullable PlayerAbilityData data() {
            return AbilityCapabilities.of(player).orElse(null);
        }

        @Override
        public AbilityId skill() {
            return id;
        }

        @Override
        public AbilityActor actor() {
            return actor;
        }

        @Override
        public ServerPlayer naturalUser() {
            return player;
        }

        @Override
        public int slot() {
            return slot;
        }

        @Override
        public int age() {
            // The age is clamped to the int range and never negative; started at 1000 and now at
            // 1250 gives 250, and a game time earlier than the start gives 0.
            return (int) Math.max(0L, Math.min(Integer.MAX_VALUE, player.level().getGameTime() - started));
        }

        @Override
        public float proficiency() {
            var data = data();
            return data == null ? 0f : data.getProficiency(location);
        }

        @Override
        public boolean pay(float cp, float overload) {
            // Costs must be finite and non-negative, or a bad behavior call throws instead of
            // charging. Without data the payment fails and returns false; the player's instabuild
            // flag goes along to consume.
            if (!Float.isFinite(cp) || !Float.isFinite(overload) || cp < 0 || overload < 0) {
                throw new IllegalArgumentException("Invalid cost " + cp + ", " + overload);
            }
            var data = data();
            return data != null && data.consume(location, cp, overload, player.getAbilities().instabuild);
        }

        @Override
        public void addProficiency(float amount) {
            if (!Float.isFinite(amount) || amount < 0) {
                throw new IllegalArgumentException("Invalid proficiency " + amount);
            }
            var data = data();
            // Proficiency is dropped silently when the data is read-only or the skill is not
            // learned, rather than throwing.
            if (data != null && !data.isReadOnly() && data.hasLearned(location)) {
                data.addProficiency(location, amount);
            }
        }

        @Override
        public void setCooldown(int ticks) {
            // The accepted range is 0 to 72000 ticks inclusive; anything outside it throws, while
            // missing, read-only or unlearned data is skipped quietly.
            if (ticks < 0 || ticks > 72_000) {
                throw new IllegalArgumentException("Invalid cooldown " + ticks);
            }
            var data = data();
            if (data != null && !data.isReadOnly() && data.hasLearned(location)) {
                data.setCooldown(location, ticks);
            }
        }
    }
}
