package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.event.AbilityEvent;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Declarative passive switch for the "always on" techniques: which techniques may be declared
 * passive, and the per-tick manager that starts, restarts and stops them.
 */
@EventBusSubscriber(modid = "academy")
public final class PassiveSkills {

    /** The slot index used for a technique running as a passive. */
    public static final int SLOT = -1;

    private PassiveSkills() {}

    /** The techniques eligible to be declaratively passive, in declaration order. */
    public static final List<Identifier> SWITCHABLE = List.of(
        StormWing.ID, VecDeviation.ID, VecReflection.ID,
        JetEngine.ID,
        LightShield.ID, DarkMatter.GUARD,
        BodyIntensify.ID,
        ElectronMissile.ID,
        Flashing.ID,
        DarkMatter.RAY, DarkMatter.HEAVEN);

    /** The switchable techniques that run as toggles. */
    public static final Set<Identifier> TOGGLES = Set.of(BodyIntensify.ID, ElectronMissile.ID, Flashing.ID,
        DarkMatter.RAY, DarkMatter.HEAVEN);

    /** The switchable flight techniques; the plain tick never auto-starts these. */
    public static final Set<Identifier> FLIGHTS = Set.of(StormWing.ID, JetEngine.ID);

    public static final String ACTIVE = "active";
    public static final String PASSIVE = "passive";

    /** Ticks between auto-activation attempts for one (player, skill). */
    public static final int RETRY_TICKS = 10;

    /** Throttle for repeated start attempts: skill → next allowed game time. */
    private static final Map<java.util.UUID, Map<Identifier, Long>> RETRY = new java.util.HashMap<>();
    /** Runnable toggles seen running. */
    private static final Map<java.util.UUID, Set<Identifier>> RUNNING = new java.util.HashMap<>();
    /** Flight passives whose safety end is awaiting a restore. */
    private static final Map<java.util.UUID, Set<Identifier>> FALLEN = new java.util.HashMap<>();

    /** Fraction of the maximum overload a single locked passive restart may fill up to. */
    public static final float LOCK_RESTART_SHARE = 0.95F;

    /** Earliest due instant for each player's next locked passive restart. */
    private static final Map<java.util.UUID, Long> LOCK_NEXT = new java.util.HashMap<>();
    /** Players whose current locked recovery has begun. */
    private static final Set<java.util.UUID> LOCK_BEGUN = new java.util.HashSet<>();
    /** Flight passives taken by the overload that started the current lock. */
    private static final Map<java.util.UUID, Set<Identifier>> LOCK_FALLEN = new java.util.HashMap<>();

    /** Session owner name → the switchable technique it belongs to. */
    private static final Map<String, Identifier> OWNERS = Map.ofEntries(
        Map.entry("StormWing", StormWing.ID),
        Map.entry("VecDeviation", VecDeviation.ID),
        Map.entry("VecReflection", VecReflection.ID),
        Map.entry("JetEngine", JetEngine.ID),
        Map.entry("LightShield", LightShield.ID),
        Map.entry("WhiteWingGuard", DarkMatter.GUARD),
        Map.entry("BodyIntensify", BodyIntensify.ID),
        Map.entry("ElectronMissile", ElectronMissile.ID),
        Map.entry("Flashing", Flashing.ID),
        Map.entry("DarkMatterRay", DarkMatter.RAY),
        Map.entry("HeavenManifest", DarkMatter.HEAVEN));

    /**
     * Null when the player has no ability capability.
     */
    @Nullable private static PlayerAbilityData data(ServerPlayer player) {
        return AbilityCapabilities.of(player).orElse(null);
    }

    /** Whether {@code skill} may be declaratively passive. */
    public static boolean switchable(@Nullable Identifier skill) {
        return skill != null && SWITCHABLE.contains(skill);
    }

    /** Whether {@code skill} is one of the flight techniques. */
    public static boolean flight(@Nullable Identifier skill) { return skill != null && FLIGHTS.contains(skill); }

    /** Whether {@code skill} runs as a toggle. */
    public static boolean toggle(@Nullable Identifier skill) { return skill != null && TOGGLES.contains(skill); }

    /** Switchable skills belonging to {@code category}, in declaration order. */
    public static List<Identifier> switchableIn(@Nullable Identifier category) {
        var out = new java.util.ArrayList<Identifier>();
        if (category != null)
            for (var skill : SWITCHABLE)
                if (category.equals(AbilitySettingsVisibility.categoryOf(skill))) out.add(skill);
        // Returns an immutable copy; an empty list when the category is null.
        return List.copyOf(out);
    }

    /** The setting id that declares a switchable technique passive. */
    public static Identifier setting(Identifier skill) {
        // A skill with path "x" maps to "academy:passive.x".
        return Identifier.fromNamespaceAndPath(
            "academy", "passive." + skill.getPath());
    }

    /** Inverse of {@link #setting} — which switchable technique a setting id declares. */
    @Nullable public static Identifier skillOfSetting(@Nullable Identifier setting) {
        if (setting == null) return null;
        for (var skill : SWITCHABLE) if (setting(skill).equals(setting)) return skill;
        return null;
    }

    /** Why a switchable technique cannot be declared passive, with its lang key. */
    public enum Refusal {
        /**
         * Each id is the last part of the lang key; NOT_LEARNED uses "unlearned".
         */
        NOT_SWITCHABLE("not_switchable"),
        READ_ONLY("read_only"),
        NOT_LEARNED("unlearned"),
        PROFICIENCY("proficiency"),
        EXCLUSIVE("exclusive");

        private final String id;
        Refusal(String id) { this.id = id; }
        public String translation() {
            return "academy.ability_settings.passive.reason." + id;
        }
    }

    /** The reason {@code skill} cannot be declared passive, or null when it can. */
    @Nullable public static Refusal refusal(@Nullable PlayerAbilityData data, Identifier skill) {
        // Checks run in enum order, so an unswitchable skill reports NOT_SWITCHABLE even without
        // data.
        if (!switchable(skill)) return Refusal.NOT_SWITCHABLE;
        if (data == null || data.isReadOnly()) return Refusal.READ_ONLY;
        var category = AbilitySettingsVisibility.categoryOf(skill);
        // The technique must belong to the player's current ability as well as being learned.
        if (category == null || !category.equals(data.getAbility()) || !data.hasLearned(skill))
            return Refusal.NOT_LEARNED;
        // Only a fully mastered technique may be declared passive.
        if (data.getProficiency(skill) < 1F) return Refusal.PROFICIENCY;
        // A technique whose rival is already passive cannot be declared too.
        var rival = exclusiveRival(skill);
        if (rival != null && data.isPassiveSkill(rival)) return Refusal.EXCLUSIVE;
        return null;
    }

    /** The technique that may not be passive at the same time as {@code skill}, if any. */
    @Nullable public static Identifier exclusiveRival(@Nullable Identifier skill) {
        if (VecDeviation.ID.equals(skill)) return VecReflection.ID;
        if (VecReflection.ID.equals(skill)) return VecDeviation.ID;
        return null;
    }

    /** Outcome of a switch request. */
    public enum Result { CHANGED, UNCHANGED, REFUSED, NO_DATA, READ_ONLY }

    /**
     * Turn a declarative passive on for {@code player}, or switch it off. Turning OFF also stops the
     * live session; ON marks it and adopts a session already running. Re-syncs on change.
     */
    public static Result set(ServerPlayer player, Identifier skill, boolean passive) {
        var data = data(player);
        if (data == null) return Result.NO_DATA;
        if (data.isReadOnly()) return Result.READ_ONLY;
        if (!switchable(skill)) return Result.REFUSED;
        // The no-change check comes before the refusal check. Declaring an already passive skill
        // returns UNCHANGED even if it would now be refused, and switching off is never refused.
        if (passive == data.isPassiveSkill(skill)) return Result.UNCHANGED;
        if (passive) {
            if (refusal(data, skill) != null) return Result.REFUSED;
            data.setPassiveSkill(skill, true);
            // A new declaration clears any leftover retry delay, so the next tick may start it at
            // once.
            forgetRetry(player, skill);
            adopt(player, skill);   // tick() carries on from here
        } else {
            data.setPassiveSkill(skill, false);
            // This stops only a session running as a passive; one started from an ordinary slot is
            // left running.
            stopPassive(player, skill);
        }
        AbilitySyncEvents.sync(player, true);
        return Result.CHANGED;
    }

    /**
     * Whether {@code slot} still belongs to this skill: the passive slot needs the skill marked
     * passive, an ordinary slot (0 to 3) must hold it in the current preset.
     */
    public static boolean slotMatches(PlayerAbilityData data, Identifier skill, int slot) {
        if (slot == SLOT) return data.isPassiveSkill(skill);
        // Ordinary slots are 0 to 3; any other index except SLOT never matches.
        return slot >= 0 && slot < 4 && skill.equals(data.getSlot(data.getCurrentPreset(), slot));
    }

    /** Whether a session started from {@code preset}/{@code slot} still names this skill. */
    public static boolean sessionMatches(PlayerAbilityData data, Identifier skill, int preset, int slot) {
        if (slot == SLOT) return data.isPassiveSkill(skill);
        // A session from a preset other than the current one no longer matches.
        return data.getCurrentPreset() == preset
                && skill.equals(data.getSlot(preset, slot));
    }

    /** Whether this technique is currently running as a passive. */
    public static boolean runningPassively(ServerPlayer player, Identifier skill) {
        if (StormWing.ID.equals(skill)) return StormWing.passive(player);
        if (JetEngine.ID.equals(skill)) return JetEngine.passive(player);
        if (LightShield.ID.equals(skill)) return LightShield.passive(player);
        if (VecDeviation.ID.equals(skill)) return VecDeviation.passive(player);
        if (VecReflection.ID.equals(skill)) return VecReflection.passive(player);
        if (DarkMatter.GUARD.equals(skill)) return DarkDefense.passive(player);
        if (BodyIntensify.ID.equals(skill)) return BodyIntensify.passive(player);
        if (ElectronMissile.ID.equals(skill)) return ElectronMissile.passive(player);
        if (Flashing.ID.equals(skill)) return Flashing.passive(player);
        if (DarkMatter.RAY.equals(skill)) return DarkMatterRay.passive(player);
        if (DarkMatter.HEAVEN.equals(skill)) return HeavenManifest.passive(player);
        return false;
    }

    /**
     * Whether launching {@code skill} would find its own or a conflicting session already live.
     * Vector deviation and reflection check each other.
     */
    private static boolean busy(ServerPlayer player, Identifier skill) {
        // A skill already running as a passive always counts as busy.
        if (runningPassively(player, skill)) return true;
        if (VecDeviation.ID.equals(skill))
            return VecDeviation.active(player) || VecReflection.active(player);
        if (VecReflection.ID.equals(skill))
            return VecReflection.active(player) || VecDeviation.active(player);
        // A charge or hold already in progress must not be started a second time.
        if (BodyIntensify.ID.equals(skill)) return BodyIntensify.isCharging(player);
        if (ElectronMissile.ID.equals(skill)) return ElectronMissile.holding(player);
        if (Flashing.ID.equals(skill))
            return Flashing.active(player);
        // The ray counts as busy while the air cannon or the white-wing stab is active.
        if (DarkMatter.RAY.equals(skill))
            return DarkMatterRay.active(player)
                || DarkMatterAirCannon.active(player)
                || WhiteWingStab.active(player);
        if (DarkMatter.HEAVEN.equals(skill))
            return HeavenManifest.active(player);
        return false;
    }

    /** Adopt an already-active session of a toggle as the passive one. */
    private static void adopt(ServerPlayer player, Identifier skill) {
        // Non-toggle techniques have no session to adopt and are left to tick().
        if (BodyIntensify.ID.equals(skill)) BodyIntensify.adoptPassive(player);
        else if (ElectronMissile.ID.equals(skill)) ElectronMissile.adoptPassive(player);
        else if (Flashing.ID.equals(skill)) Flashing.adoptPassive(player);
        else if (DarkMatter.RAY.equals(skill)) DarkMatterRay.adoptPassive(player);
        else if (DarkMatter.HEAVEN.equals(skill)) HeavenManifest.adoptPassive(player);
    }

    /** Number of switchable techniques currently running as passives. */
    public static int runningCount(ServerPlayer player) {
        var n = 0;
        for (var skill : SWITCHABLE) if (runningPassively(player, skill)) n++;
        return n;
    }

    /** Whether the session named by {@code owner} is a running passive that a preset change keeps. */
    public static boolean keepsOnPresetChange(ServerPlayer player, String owner) {
        // Owner names not in OWNERS are never kept across a preset change.
        var skill = OWNERS.get(owner);
        return skill != null && runningPassively(player, skill);
    }

    private static void stopPassive(ServerPlayer player, Identifier skill) {
        if (!runningPassively(player, skill)) return;
        if (StormWing.ID.equals(skill)) StormWing.stop(player);
        else if (JetEngine.ID.equals(skill)) JetEngine.stop(player);
        else if (LightShield.ID.equals(skill)) LightShield.stop(player);
        else if (VecDeviation.ID.equals(skill)) VecDeviation.stop(player);
        else if (VecReflection.ID.equals(skill)) VecReflection.stop(player);
        else if (DarkMatter.GUARD.equals(skill)) DarkDefense.stop(player, DarkMatter.GUARD);
        else if (BodyIntensify.ID.equals(skill)) BodyIntensify.stop(player);
        else if (ElectronMissile.ID.equals(skill)) ElectronMissile.stop(player);
        else if (Flashing.ID.equals(skill)) Flashing.stop(player);
        else if (DarkMatter.RAY.equals(skill)) DarkMatterRay.stop(player);
        else if (DarkMatter.HEAVEN.equals(skill)) HeavenManifest.stop(player);
    }

    /** Start one non-flight passive through its own start path, returning its result key. */
    private static String startAuto(ServerPlayer player, PlayerAbilityData data, Identifier skill) {
        if (LightShield.ID.equals(skill)) return LightShield.start(player, data, SLOT);
        if (VecDeviation.ID.equals(skill)) return VecDeviation.toggle(player, data, SLOT);
        if (VecReflection.ID.equals(skill)) return VecReflection.toggle(player, data, SLOT);
        if (DarkMatter.GUARD.equals(skill)) return DarkDefense.startPassive(player, data);
        if (BodyIntensify.ID.equals(skill)) return BodyIntensify.start(player, data, SLOT);
        if (ElectronMissile.ID.equals(skill)) return ElectronMissile.start(player, data, SLOT);
        if (Flashing.ID.equals(skill)) return Flashing.toggle(player, data, SLOT);
        if (DarkMatter.RAY.equals(skill)) return DarkMatterRay.toggle(player, data, SLOT);
        if (DarkMatter.HEAVEN.equals(skill)) return HeavenManifest.toggle(player, data, SLOT);
        // Flights and any unknown skill fall through to this key without starting anything.
        return "academy.cast.unlearned";
    }

    /**
     * The per-tick passive manager. Under an overload lock it runs the locked recovery, under CP
     * safety the ordered restart; otherwise it starts each declared non-flight passive that is not
     * busy, throttled by a per-(player, skill) retry delay. Updates the running count each tick.
     */
    static void tick(ServerPlayer player) {
        var data = data(player);
        if (data == null || data.isReadOnly() || !data.hasAbility()) {
            // Read-only data is never written, not even the running count.
            if (data != null && !data.isReadOnly()) data.setPassiveRunningCount(0);
            return;
        }
        var now = player.level().getGameTime();
        if (data.isOverloadLocked()) {
            tickLocked(player, data, now);
            // The running count is refreshed on every path that gets this far, including the lock
            // and the ordered restart.
            data.setPassiveRunningCount(runningCount(player));
            return;
        }
        // Outside a lock, all lock state for the player is dropped, so the next lock starts with
        // no window, begun mark or fallen flights.
        forgetLock(player);
        var usable = player.isAlive() && !player.isSpectator() && data.canUseAbility()
            && !data.safetyBlinking();
        // Safety-end marks are consumed every tick, not only under CP safety, so they cannot pile
        // up until safety is switched on.
        noticeFallen(player, data);
        if (data.isCpSafety()) { tickOrdered(player, data, usable, now); data.setPassiveRunningCount(runningCount(player)); return; }
        for (var skill : SWITCHABLE) {
            // This runs before the usable check, so a toggle that stops while the player cannot
            // use abilities still gets its retry delay.
            if (toggle(skill)) noticeStop(player, skill, now);   // note a toggle that stopped
            // Flights are never started from the plain tick; only the locked and ordered paths
            // restore them.
            if (!usable || flight(skill) || !data.isPassiveSkill(skill) || busy(player, skill)) continue;
            // Only a skill of the current ability, off cooldown, is started.
            if (!switchableIn(data.getAbility()).contains(skill) || data.getCooldown(skill) > 0) continue;
            var retry = RETRY.get(player.getUUID());
            var at = retry == null ? null : retry.get(skill);
            // For example, a failure at game time 1000 sets 1010, so the next attempt comes no
            // earlier than tick 1010.
            if (at != null && now < at) continue;                // still waiting for the retry delay
            startAuto(player, data, skill);
            // The start path may replace the capability instance. Carrying on would write the
            // retry state and running count against the stale one.
            if (data(player) != data) return;                  // the data instance was replaced
            if (runningPassively(player, skill)) {
                forgetRetry(player, skill);
                if (toggle(skill))
                    RUNNING.computeIfAbsent(player.getUUID(), k -> new java.util.HashSet<>()).add(skill);
            } else {
                RETRY.computeIfAbsent(player.getUUID(), k -> new java.util.HashMap<>())
                     .put(skill, now + RETRY_TICKS);
            }
        }
        data.setPassiveRunningCount(runningCount(player));
    }

    /**
     * Locked recovery: walks the safety order and makes at most one restart per due window, as long
     * as it keeps the overload within {@link #LOCK_RESTART_SHARE} of the maximum.
     */
    private static void tickLocked(ServerPlayer player, PlayerAbilityData data, long now) {
        var recordKey = player.getUUID();
        if (!player.isAlive() || player.isSpectator() || !data.isActive() || data.isInterfering()) return;
        // Recovery only begins once the data reports lock recovery. After that the player stays in
        // LOCK_BEGUN, so it carries on even if that flag clears, until an overload or forgetLock
        // resets it.
        if (!LOCK_BEGUN.contains(recordKey)) {
            if (!data.isLockRecovering()) return;
            LOCK_BEGUN.add(recordKey);
        }
        var due = LOCK_NEXT.get(recordKey);
        if (due != null && now < due) return;
        var ability = data.getAbility();
        var fallen = LOCK_FALLEN.get(recordKey);
        // Candidates follow the safety order of the current preset, not SWITCHABLE.
        for (var skill : SafetyPriority.resolve(data.getSafetyOrder(data.getCurrentPreset()))) {
            if (!ability.equals(AbilitySettingsVisibility.categoryOf(skill)) || !data.hasLearned(skill)) continue;
            var flight = SafetyPriority.group(skill) == SafetyPriority.Group.FLIGHT;
            var declared = flight
                ? DarkMatter.FLIGHT.equals(skill) || data.isPassiveSkill(skill)
                : switchable(skill) && data.isPassiveSkill(skill);
            // A declared skill is skipped once it is allowed during the lock and is either a
            // flight or already busy. So each flight is handled at most once per lock, and an
            // allowed non-flight can be restarted again if it has stopped.
            if (!declared || (data.allowedDuringLock(skill)
                && (flight || busy(player, skill)))) continue;
            // Flight ignores cooldown and retry delay here; others waiting on them are allowed and skipped.
            var retry = RETRY.get(recordKey);
            var at = retry == null ? null : retry.get(skill);
            // A non-flight on cooldown or waiting out its retry delay is allowed during the lock
            // without spending a window. The walk then moves on to the next skill in the order.
            if (!flight && (data.getCooldown(skill) > 0 || at != null && now < at)) {
                if (!data.allowedDuringLock(skill)) data.allowDuringLock(skill);
                continue;
            }
            var spend = lockRestartOverload(data, skill);
            // A restart that would push the overload too high pauses the recovery.
            if (data.getOverload() + spend > LOCK_RESTART_SHARE * data.getMaxOverload()) return;
            data.allowDuringLock(skill);
            // The window is set before the start attempt, so even a failed start uses it up. This
            // keeps the pace at no more than one restart per RETRY_TICKS.
            LOCK_NEXT.put(recordKey, now + RETRY_TICKS);
            if (flight) {
                // The fallen mark is removed whether or not the flight is restored. A flight that
                // landed, or is already flying again, is never restored later in this lock.
                if (fallen != null && fallen.remove(skill) && !player.onGround()
                    && !flyingNow(player, skill)) {
                    // The result key is discarded; success is judged by the fallen mark and the
                    // flight state on later ticks.
                    restoreLockedFlight(player, data, skill);
                }
                // A flight candidate always ends the walk and uses up the window, even when it was
                // not restored.
                return;
            }
            startAuto(player, data, skill);
            if (data(player) != data) return;
            if (runningPassively(player, skill)) {
                forgetRetry(player, skill);
                if (toggle(skill)) RUNNING.computeIfAbsent(recordKey, k -> new java.util.HashSet<>()).add(skill);
            } else RETRY.computeIfAbsent(recordKey, k -> new java.util.HashMap<>()).put(skill, now + RETRY_TICKS);
            return;
        }
    }

    /** The overload a locked restart of {@code skill} would add: start overload plus defense reserve, scaled. */
    public static float lockRestartOverload(PlayerAbilityData data, Identifier skill) {
        var proficiency = data.getProficiency(skill);
        var base = 0F;
        if (ElectronMissile.ID.equals(skill)) base = ElectronMissile.startOverload(proficiency);
        else if (Flashing.ID.equals(skill)) base = Flashing.startOverload(proficiency);
        else if (BodyIntensify.ID.equals(skill)) base = BodyIntensify.startOverload(proficiency);
        else if (DarkMatter.RAY.equals(skill)) base = 10.0F;
        else if (DarkMatter.HEAVEN.equals(skill)) base = 20.0F;
        else if (DarkMatter.FLIGHT.equals(skill) || JetEngine.ID.equals(skill))
            base = FlightCost.takeoffOverload(proficiency);
        var kind = DefenseCost.kindOf(skill);
        var reserve = kind == null ? 0F : kind.reserve(proficiency);
        // For example, a speed of 1.5 with a base of 10 and a reserve of 4 gives 21. Skills not
        // listed have a base of 0 and pay only their defense reserve.
        return (float) (AcademyConfig.skillOverloadSpeed(skill) * (base + reserve));
    }

    private static void forgetLock(ServerPlayer player) {
        var key = player.getUUID();
        LOCK_NEXT.remove(key);
        LOCK_BEGUN.remove(key);
        LOCK_FALLEN.remove(key);
    }

    /** Record the flights active when the overload hits, so the locked recovery can restore them. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void passiveOnOverload(AbilityEvent.Overload e) {
        if (!(e.player() instanceof ServerPlayer player)) return;
        var data = data(player);
        var recordKey = player.getUUID();
        // A fresh overload resets the restart window and the begun mark, so recovery waits for
        // lock recovery again before restarting anything.
        LOCK_NEXT.remove(recordKey); LOCK_BEGUN.remove(recordKey);
        var flying = new java.util.HashSet<Identifier>();
        if (WhiteWingFlight.active(player)) flying.add(DarkMatter.FLIGHT);
        if (data != null && data.isPassiveSkill(StormWing.ID) && StormWing.active(player)) flying.add(StormWing.ID);
        if (data != null && data.isPassiveSkill(JetEngine.ID) && JetEngine.holding(player)) flying.add(JetEngine.ID);
        // An overload with no flights live drops any older record, so flights from an earlier lock
        // are never restored.
        if (flying.isEmpty()) LOCK_FALLEN.remove(recordKey); else LOCK_FALLEN.put(recordKey, flying);
    }

    /** Test hook: mark a flight as taken by the overload. */
    public static void lockFallenForTest(ServerPlayer player, Identifier skill) {
        LOCK_FALLEN.computeIfAbsent(player.getUUID(), k -> new java.util.HashSet<>()).add(skill);
    }
    public static void forgetLockNextForTest(ServerPlayer player) { LOCK_NEXT.remove(player.getUUID()); }

    /**
     * CP Safety: walks the safety order and attempts at most ONE restart per tick, stopping at the
     * first eligible candidate that is on cooldown, waiting to retry or not affordable.
     */
    private static void tickOrdered(ServerPlayer player, PlayerAbilityData data, boolean usable, long now) {
        // Toggle stop tracking runs even when the player cannot use abilities.
        for (var skill : SWITCHABLE) if (toggle(skill)) noticeStop(player, skill, now);
        if (!usable) return;
        var ability = data.getAbility();
        var fallen = FALLEN.get(player.getUUID());
        for (var skill : SafetyPriority.resolve(data.getSafetyOrder(data.getCurrentPreset()))) {
            if (!ability.equals(AbilitySettingsVisibility.categoryOf(skill)) || !data.hasLearned(skill)) continue;
            var flight = SafetyPriority.group(skill) == SafetyPriority.Group.FLIGHT;
            if (flight) {
                // A flight is restored only after safety has ended it. Being on the ground or
                // already flying again clears the mark instead of restoring.
                if (fallen == null || !fallen.contains(skill)) continue;
                if (player.onGround() || flyingNow(player, skill)) { fallen.remove(skill); continue; }
            } else if (!switchable(skill) || !data.isPassiveSkill(skill) || busy(player, skill)) {
                continue;
            }
            // These checks return rather than continue, so the first eligible skill in the safety
            // order blocks every lower one until it can restart.
            if (data.getCooldown(skill) > 0) return;
            var retry = RETRY.get(player.getUUID());
            var at = retry == null ? null : retry.get(skill);
            if (at != null && now < at) return;
            if (!restartAffordable(player, data, skill)) return;
            var result = flight ? restoreFlight(player, data, skill) : startAuto(player, data, skill);
            if (data(player) != data) return;
            var started = flight ? flyingNow(player, skill) : runningPassively(player, skill);
            if (started) {
                forgetRetry(player, skill);
                // The fallen mark is cleared only when the flight is live again. A failed restore
                // keeps it and gets a retry delay.
                if (flight && fallen != null) fallen.remove(skill);
                if (toggle(skill)) RUNNING.computeIfAbsent(player.getUUID(), k -> new java.util.HashSet<>()).add(skill);
            } else {
                RETRY.computeIfAbsent(player.getUUID(), k -> new java.util.HashMap<>()).put(skill, now + RETRY_TICKS);
            }
            return;
        }
    }

    /** Record flights ended by safety as fallen, and consume the safety-end marks of the others. */
    private static void noticeFallen(ServerPlayer player, PlayerAbilityData data) {
        var now = player.level().getGameTime();
        for (var skill : List.of(DarkMatter.FLIGHT, StormWing.ID, JetEngine.ID)) {
            if (!data.takeSafetyEnded(skill)) continue;
            if (DarkMatter.FLIGHT.equals(skill) || data.isPassiveSkill(skill)) {
                FALLEN.computeIfAbsent(player.getUUID(), k -> new java.util.HashSet<>()).add(skill);
                // A fallen flight gets a retry delay, so the ordered restart does not restore it
                // before RETRY_TICKS have passed.
                RETRY.computeIfAbsent(player.getUUID(), k -> new java.util.HashMap<>()).put(skill, now + RETRY_TICKS);
            }
        }
        // Non-flight safety-end marks are only consumed here and never acted on. This stops a
        // stale mark from being read in a later tick.
        for (var skill : SafetyPriority.CATALOGUE) if (SafetyPriority.group(skill) != SafetyPriority.Group.FLIGHT) data.takeSafetyEnded(skill);
    }

    private static boolean flyingNow(ServerPlayer player, Identifier skill) {
        if (DarkMatter.FLIGHT.equals(skill)) return WhiteWingFlight.active(player);
        if (StormWing.ID.equals(skill)) return StormWing.active(player);
        // Anything that is neither white-wing flight nor storm wing is treated as the jet engine.
        return JetEngine.holding(player);
    }

    private static String restoreLockedFlight(ServerPlayer player, PlayerAbilityData data, Identifier skill) {
        return restoreFlight(player, data, skill);
    }

    /**
     * Restart a fallen flight. White-wing flight takes off again; storm wing and jet engine only while
     * they are declared passive.
     */
    private static String restoreFlight(ServerPlayer player, PlayerAbilityData data, Identifier skill) {
        if (DarkMatter.FLIGHT.equals(skill)) return WhiteWingFlight.takeoff(player, data);
        // A flight no longer declared passive is not restored and reports the unlearned key.
        if (!data.isPassiveSkill(skill)) return "academy.cast.unlearned";
        return StormWing.ID.equals(skill) ? StormWing.toggle(player, data, SLOT)
                                          : JetEngine.start(player, data, SLOT);
    }

    /**
     * Whether the player's CP covers the safety line, the current upkeep, storm wing thrust and one
     * second of the restarted skill including its start cost. Creative has no CP gate.
     */
    public static boolean restartAffordable(ServerPlayer player, PlayerAbilityData data, Identifier skill) {
        // Creative abilities skip the CP check entirely.
        if (player.getAbilities().instabuild) return true;
        var seconds = AcademyConfig.skillCpSpeed(skill);
        var reserve = data.safetyLine() + data.upkeepPerSecond()
            + StormWing.thrustCostPerSecond(player, data);
        // upkeepEstimate is per tick, so times 20 gives one second. For example, a start cost of
        // 20 and 0.5 per tick at speed 1 gives 30. With a safety line of 100 and an upkeep of 5,
        // the CP must be above 135.
        var spend = seconds * (startCost(data, skill) + upkeepEstimate(data, skill) * 20.0F);
        // Strictly greater, so CP exactly equal to the total is not enough.
        return data.getCp() > reserve + spend;
    }

    public static float startCost(PlayerAbilityData data, Identifier skill) {
        var proficiency = data.getProficiency(skill);
        if (Flashing.ID.equals(skill)) return Flashing.startConsumption(proficiency);
        if (DarkMatter.RAY.equals(skill)) return 20.0F;
        if (DarkMatter.HEAVEN.equals(skill)) return 200.0F;
        if (DarkMatter.FLIGHT.equals(skill) || JetEngine.ID.equals(skill)) return FlightCost.takeoffCp(proficiency);
        // Skills not listed have no start cost.
        return 0F;
    }

    /**
     * Per-tick estimate: the heaven upkeep per second is divided by 20 to match.
     */
    public static float upkeepEstimate(PlayerAbilityData data, Identifier skill) {
        var recovery = data.g0PerTick();
        var proficiency = data.getProficiency(skill);
        return switch (SafetyPriority.group(skill)) {
            case FLIGHT -> JetEngine.ID.equals(skill)
                ? FlightCost.jetDue(proficiency, recovery)
                : FlightCost.hoverDue(proficiency, recovery);
            case DEFENSE -> recovery * DefenseCost.upkeepShare(proficiency);
            case OTHER -> PlayerAbilityData.recoveryShareDue(skill, proficiency, recovery)
                + (DarkMatter.HEAVEN.equals(skill)
                    ? HeavenManifest.upkeepPerSecond(data.getHeavenSettings(), proficiency) / 20F : 0F);
        };
    }

    // ---- test hooks: drive the per-tick manager without a real world tick -----------------
    public static void tickForTest(ServerPlayer player) { tick(player); }
    public static void forgetRetryForTest(ServerPlayer player) {
        // FALLEN and the lock maps are left untouched.
        RETRY.remove(player.getUUID());
        RUNNING.remove(player.getUUID());
    }
    /** Whether a (player, skill) is currently throttled by the auto-start retry delay. */
    public static boolean retryPendingForTest(ServerPlayer player, Identifier skill) {
        var retry = RETRY.get(player.getUUID());
        var at = retry == null ? null : retry.get(skill);
        return at != null && player.level().getGameTime() < at;
    }
    /** Whether a flight is marked as fallen for the player. */
    public static boolean fallenForTest(ServerPlayer player, Identifier skill) {
        var s = FALLEN.get(player.getUUID());
        return s != null && s.contains(skill);
    }

    private static void forgetRetry(ServerPlayer player, Identifier skill) {
        var retry = RETRY.get(player.getUUID()); if (retry != null) retry.remove(skill);
        var running = RUNNING.get(player.getUUID()); if (running != null) running.remove(skill);
    }

    /** Track running toggles; one seen running that has stopped gets a retry delay. */
    private static void noticeStop(ServerPlayer player, Identifier skill, long now) {
        if (runningPassively(player, skill)) {
            RUNNING.computeIfAbsent(player.getUUID(), k -> new java.util.HashSet<>()).add(skill);
            return;
        }
        var running = RUNNING.get(player.getUUID());
        // Only a toggle recorded as running gets the delay. One that never showed as running here
        // is retried without waiting.
        if (running != null && running.remove(skill))
            RETRY.computeIfAbsent(player.getUUID(), k -> new java.util.HashMap<>()).put(skill, now + RETRY_TICKS);
    }

    // ---- manual convenience: one-key takeoff / land ---------------------------------------

    /** The first declared, learned passive flight of the current ability, or null. */
    @Nullable public static Identifier passiveFlight(@Nullable PlayerAbilityData data) {
        if (data == null || data.isReadOnly()) return null;
        for (var skill : List.of(StormWing.ID, JetEngine.ID))
            if (data.isPassiveSkill(skill) && data.hasLearned(skill)
                && switchableIn(data.getAbility()).contains(skill)) return skill;
        return null;
    }

    /** Launch the declared passive flight; an empty answer means it is already flying. */
    public static String takeoff(ServerPlayer player) {
        var data = data(player);
        var skill = passiveFlight(data);
        if (skill == null) return "academy.cast.unlearned";
        // Storm wing counts as flying while active, the jet engine while held.
        if (StormWing.ID.equals(skill) ? StormWing.active(player) : JetEngine.holding(player)) return "";
        if (!player.isAlive() || player.isSpectator() || player.isPassenger())
            return "academy.cast.unlearned";
        if (!data.isActive()) return "academy.cast.inactive";
        if (data.lockBlocks(skill)) return "academy.cast.overload";
        if (data.isInterfering()) return "academy.cast.interfered";
        return StormWing.ID.equals(skill)
            ? StormWing.toggle(player, data, SLOT) : JetEngine.start(player, data, SLOT);
    }

    /** Stop whichever passive flight is live. */
    public static boolean land(ServerPlayer player) {
        // Set.of has no fixed iteration order, so if both flights run, which one stops is not
        // fixed. Only one is stopped per call.
        for (var skill : FLIGHTS)
            if (runningPassively(player, skill)) { stopPassive(player, skill); return true; }
        return false;
    }

    // ---- lifecycle -------------------------------------------------------------------------

    @SubscribeEvent
    public static void passiveOnPlayerTick(PlayerTickEvent.Post e) {
        // Only server players are managed, once per tick after the player's own update.
        if (e.getEntity() instanceof ServerPlayer p) tick(p);
    }

    @SubscribeEvent
    public static void passiveOnLogout(PlayerEvent.PlayerLoggedOutEvent e) {
        // All state is keyed by UUID and dropped on logout, so a returning player starts with no
        // delays, marks or lock progress.
        RETRY.remove(e.getEntity().getUUID());
        RUNNING.remove(e.getEntity().getUUID());
        FALLEN.remove(e.getEntity().getUUID());
        LOCK_NEXT.remove(e.getEntity().getUUID());
        LOCK_BEGUN.remove(e.getEntity().getUUID());
        LOCK_FALLEN.remove(e.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void passiveOnStopped(ServerStoppedEvent e) {
        // The maps are static and outlive a single server, so they are emptied when it stops.
        RETRY.clear(); RUNNING.clear(); FALLEN.clear();
        LOCK_NEXT.clear(); LOCK_BEGUN.clear(); LOCK_FALLEN.clear();
    }
}
