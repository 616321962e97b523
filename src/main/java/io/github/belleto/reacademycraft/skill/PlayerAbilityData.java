/*
 * Holds all per-player ability state and enforces its rules: every setter does nothing on
 * read-only data, costs go through pay, which checks the lock, CP and the safety line before
 * deducting, and tick advances timers, pays upkeeps out of recovery, recovers overload and lifts
 * the lock. Overload is the stored value plus the reservations of live upkeeps, and reaching the
 * maximum sets locked and a one-shot overloadHit that tick turns into an event. save and read map
 * the fields to an NBT tag; load marks tags of a newer version read-only and saves them back as
 * they came, and client builds a copy that reports the server's maxima.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.SkillDispatch;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.event.AbilityEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.BooleanSupplier;
import java.util.function.DoubleUnaryOperator;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.common.NeoForge;

/**
 * One player's ability state: category and level, learned skills and proficiency, four presets of
 * four slots, CP and overload with their recovery and the overload lock, cooldowns, sustained upkeeps,
 * CP safety, passive declarations and the per-skill settings. The server copy lives on every player
 * ({@code capability.AbilityCapabilities}); the client holds a synced copy of its own player's.
 *
 * <p>Costs are given unscaled; the per-skill balance config ({@code cp_consume_speed},
 * {@code overload_consume_speed}) is applied here, so {@link #skillCp} is what a cost really needs.</p>
 */
public final class PlayerAbilityData {
    /**
     * Presets and slots form a 4×4 grid; save flattens it to one index per slot.
     */
    public static final int PRESETS = 4;
    public static final int SLOTS = 4;
    public static final int MAX_LEVEL = 5;
    /** Tags written by a newer build load read-only, so they are saved back untouched. */
    public static final int DATA_VERSION = 1;
    /** Once its wait is over, overload falls from its maximum to zero in this many ticks. */
    public static final float OVERLOAD_RECOVER_TICKS = 400F;
    /** Max overload the advanced brain course adds. */
    public static final float ADVANCED_BRAIN_OVERLOAD = 100F;
    /** Share of the CP paid for actions that grows max CP, up to the level's growth. */
    public static final float GROWTH_PER_CP = 0.01F;
    /** How long the safety warning blinks after safety refused or ended something. */
    public static final int BLINK_TICKS = 40;

    /** A sustained cost started by {@link #startUpkeep}; its due is charged every tick while it is held. */
    public static final class Upkeep {
        private final Identifier skill;
        /**
         * Asked each time the due is computed; while it returns true the upkeep costs nothing.
         */
        private final BooleanSupplier exempt;
        /**
         * Cleared by endUpkeep; upkeepHeld needs it and membership in upkeeps together.
         */
        private boolean held = true;
        /**
         * share, g0Share and custom are independent; each one switched on adds its part to the due
         * in dueOf.
         */
        private boolean share;
        private boolean g0Share;
        private float shareAtZero;
        private float shareAtFull;
        @Nullable
        private BooleanSupplier stepDown;
        @Nullable
        private DoubleUnaryOperator custom;
        /**
         * Overload held by this upkeep; getOverload adds it to the stored overload and endUpkeep
         * releases it.
         */
        private float reserved;
        /**
         * This tick's due, written by payUpkeeps each round and read by shedFirst to skip upkeeps
         * that cost nothing.
         */
        private float due;

        /**
         * Private, so every upkeep comes from startUpkeep and is registered in upkeeps.
         */
        private Upkeep(Identifier skill, BooleanSupplier exempt) {
            this.skill = skill;
            this.exempt = exempt;
        }

        /** Also charge the toggle's configured upkeep, paid out of the CP recovery ({@link #recoveryShareDue}). */
        public Upkeep recoveryShare() {
            // Each option returns this, so options chain on the result of startUpkeep.
            share = true;
            return this;
        }

        /** Also charge this share of the CP recovery, from {@code atZero} at proficiency 0 to {@code atFull} at 1. */
        public Upkeep g0Share(float atZero, float atFull) {
            g0Share = true;
            // Example: atZero 0.5 and atFull 0.1 at proficiency 0.5 charge 0.5 + (0.1 − 0.5)×0.5 =
            // 0.3 of the recovery per tick.
            shareAtZero = atZero;
            shareAtFull = atFull;
            return this;
        }

        /** Asked first when the due cannot be paid; true when it lowered the session's mode. */
        public Upkeep stepDown(BooleanSupplier stepDown) {
            this.stepDown = stepDown;
            return this;
        }

        /** Also charge a due computed each tick from the CP recovery per tick. */
        public Upkeep custom(DoubleUnaryOperator due) {
            custom = due;
            return this;
        }
    }

    /**
     * Set only by load for a tag of a newer version; mutators and tick return early on it, and
     * canUseAbility is false.
     */
    private boolean readOnly;
    /** The tag a read-only copy was loaded from; saved back unchanged. */
    @Nullable
    private CompoundTag raw;
    /** A client copy reports the server's maxima instead of computing them from the local config. */
    private boolean client;
    /**
     * Filled from the synced tag's max_cp and max_overload; read only when client is true.
     */
    private float clientMaxCp;
    private float clientMaxOverload;

    /**
     * Null means no ability; only setAbility and read write it.
     */
    @Nullable
    private Identifier category;
    private int level;
    private boolean active;
    private final Set<Identifier> learned = new LinkedHashSet<>();
    private final Map<Identifier, Float> proficiency = new HashMap<>();
    private final Identifier[][] slots = new Identifier[PRESETS][SLOTS];
    /**
     * Always 0..3: both the setter and read clamp or reject other values.
     */
    private int preset;
    private final Set<Identifier> passive = new LinkedHashSet<>();
    /**
     * Stored and saved as given, without a range check.
     */
    private int passiveRunning;

    private float cp;
    /**
     * CP the maximum has grown through use; pay and setLevel keep it at or under the level's
     * growth cap.
     */
    private float grownCp;
    /**
     * Stored overload without reservations; recovery and the lock's end look at this value alone.
     */
    private float overload;
    private boolean locked;
    /**
     * Set when the lock engages; tick posts the Overload event once and clears it.
     */
    private boolean overloadHit;
    /**
     * Ticks during which recovery gain is held back; counted down in tick after the upkeeps are
     * paid.
     */
    private int cpWait;
    private int overloadWait;
    /**
     * Skills allowed to run during the current lock; emptied when a lock engages, when it ends and
     * on respawn.
     */
    private final Set<Identifier> allowed = new HashSet<>();
    private final Map<Identifier, Integer> cooldowns = new HashMap<>();
    private final List<Upkeep> upkeeps = new ArrayList<>();
    /**
     * Ticks left of interference; while positive, canUseAbility is false.
     */
    private int interfered;
    /**
     * Extra recovery as a multiple of the normal rate while regenTicks is positive.
     */
    private float regenShare;
    private int regenTicks;

    private boolean cpSafety;
    /**
     * Defaults of 20 and 10 percent; setters and read clamp them to 1..95 and 0..30.
     */
    private int cpSafetyPercent = 20;
    private int formReservePercent = 10;
    /**
     * One SafetyPriority code per preset; only valid codes are ever stored.
     */
    private final String[] safetyOrder = {"", "", "", ""};
    /**
     * Skills whose upkeep safety ended, kept until takeSafetyEnded consumes the mark.
     */
    private final Set<Identifier> safetyEnded = new HashSet<>();
    private int blink;
    /**
     * True only while payUpkeeps runs SkillDispatch.stopForSafety, so any upkeep ended during that
     * call is marked in safetyEnded.
     */
    private boolean safetyStopping;

    private boolean flightDoubleTap;
    private ReflectionDirection reflectionDirection = ReflectionDirection.DEFAULT;
    private boolean reflectionPvp;
    private ElectronMissileAimMode missileAim = ElectronMissileAimMode.DEFAULT;
    /**
     * The chosen flags tell an explicit choice from the default, which the stored mode alone
     * cannot.
     */
    private boolean missileAimChosen;
    private final Map<ElectronMissileTargetKind, Boolean> missileTargets = new EnumMap<>(ElectronMissileTargetKind.class);
    private LightShieldMode shieldMode = LightShieldMode.DEFAULT;
    private boolean shieldModeChosen;
    private HeavenSettings heaven = new HeavenSettings();

    private boolean beetleContactBreak;
    private DarkMatterBeetles.Repair beetleRepair = DarkMatterBeetles.Repair.AUTO;
    private DarkMatterBeetles.Stance beetleStance = DarkMatterBeetles.Stance.NEAR;
    private int beetleFollow = DarkMatterBeetles.FOLLOW_DEFAULT;
    private final Map<ElectronMissileTargetKind, Boolean> beetleTargets = new EnumMap<>(ElectronMissileTargetKind.class);
    /**
     * Kept as a tag list; save writes a copy and read copies what it finds.
     */
    private ListTag beetleRecords = new ListTag();

    private boolean darkBody;
    /**
     * Lowers the cap payUpkeeps clamps CP to; becomeDarkBody, respawn and setAbility reset it.
     */
    private float bodyDamage;
    private boolean darkBodyRespawn;
    /** Set by a category change, read once by the body's listener; negative = not a body. */
    private float bodyLossRate = -1F;

    /**
     * Insertion order is kept, so save writes entries in the order they were first set; stored
     * values lie in (0, 1].
     */
    private final Map<String, Float> analysis = new LinkedHashMap<>();
    private final Map<String, String> analysisLabels = new HashMap<>();
    private int analysisVersion;

    // ---- identity, category, usability ----

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean hasAbility() {
        return category != null;
    }

    @Nullable
    public Identifier getAbility() {
        return category;
    }

    /**
     * Changes the category. Skills of the old category, their slots, passive marks and cooldowns go
     * (the category-less courses stay), a dark body ends, then {@link AbilityEvent.CategoryChange} is posted.
     */
    public void setAbility(Player player, @Nullable Identifier category) {
        // Setting the same category does nothing, so no data is cleared and no event posts. The
        // filter keeps only learned skills whose definition exists and has no category; unknown
        // ids go too.
        if (readOnly || Objects.equals(this.category, category)) return;
        this.category = category;
        learned.removeIf(skill -> {
            SkillCatalog.Definition definition = SkillCatalog.find(skill);
            return definition == null || definition.category() != null;
        });
        // Proficiency of every removed skill goes with it.
        proficiency.keySet().retainAll(learned);
        for (Identifier[] row : slots) Arrays.fill(row, null);
        passive.clear();
        cooldowns.clear();
        // The body's remaining CP share becomes the health the player keeps.
        bodyLossRate = darkBody ? Math.max(0F, cp) / Math.max(1F, getMaxCp()) : -1F;
        darkBody = false;
        bodyDamage = 0F;
        // Posted after every field changed, so listeners see the new state and can take the loss
        // rate.
        NeoForge.EVENT_BUS.post(new AbilityEvent.CategoryChange(player));
    }

    /** 0..5. */
    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        if (readOnly) return;
        // Clamped to 0..5. Grown CP is trimmed to the new cap first, then CP to the new maximum,
        // since that maximum includes grown CP.
        this.level = Math.max(0, Math.min(MAX_LEVEL, level));
        grownCp = Math.min(grownCp, finite(AcademyConfig.growthCp(this.level)));
        cp = Math.min(cp, getMaxCp());
    }

    /** The ability is switched on; casting needs it. */
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        if (!readOnly) this.active = active;
    }

    /** Switched on, not interfered and not overload-locked. */
    public boolean canUseAbility() {
        return !readOnly && category != null && active && interfered <= 0 && !locked;
    }

    /** As {@link #canUseAbility()}, but the lock only counts when it blocks this skill; the skill must be enabled. */
    public boolean canUseAbility(Identifier skill) {
        // Unlike the plain check, a lock with an allow mark for this skill does not refuse, and a
        // disabled skill is refused.
        return !readOnly && category != null && active && interfered <= 0 && !lockBlocks(skill)
                && AcademyConfig.skillEnabled(skill);
    }

    public boolean isInterfering() {
        return interfered > 0;
    }

    /** Keeps the data interfered for the next {@code ticks} ticks; an interferer renews it while the player stays covered. */
    public void interfere(int ticks) {
        // Max rather than a sum, so overlapping interferers do not stack: 5 ticks left and a renew
        // of 3 leave 5.
        if (!readOnly) interfered = Math.max(interfered, ticks);
    }

    // ---- learning, proficiency ----

    public boolean hasLearned(Identifier skill) {
        return learned.contains(skill);
    }

    public Collection<Identifier> learnedSkills() {
        return Collections.unmodifiableSet(learned);
    }

    public void learn(Identifier skill) {
        // Learning gives no proficiency; getProficiency reports 0 until a gain.
        if (!readOnly) learned.add(skill);
    }

    /** 0..1. */
    public float getProficiency(Identifier skill) {
        return proficiency.getOrDefault(skill, 0F);
    }

    /** Raises proficiency by {@code amount} scaled by the skill's experience speed, up to 1. */
    public void addProficiency(Identifier skill, float amount) {
        if (readOnly) return;
        // Example: 0.002 at experience speed 2 adds 0.004. Zero, negative, NaN or infinite gains
        // are ignored, and the sum stops at 1.
        float gain = (float) (amount * AcademyConfig.skillExpSpeed(skill));
        if (!(gain > 0F) || !Float.isFinite(gain)) return;
        proficiency.put(skill, Math.min(1F, getProficiency(skill) + gain));
    }

    // ---- presets, slots, passive marks ----

    /** 0..3. */
    public int getCurrentPreset() {
        return preset;
    }

    public void setCurrentPreset(int preset) {
        if (!readOnly && preset >= 0 && preset < PRESETS) this.preset = preset;
    }

    @Nullable
    public Identifier getSlot(int preset, int slot) {
        // Out-of-range indices return null instead of throwing.
        return preset >= 0 && preset < PRESETS && slot >= 0 && slot < SLOTS ? slots[preset][slot] : null;
    }

    public void setSlot(int preset, int slot, @Nullable Identifier skill) {
        // Out-of-range indices are ignored; whether the skill is learned is not checked here.
        if (!readOnly && preset >= 0 && preset < PRESETS && slot >= 0 && slot < SLOTS) slots[preset][slot] = skill;
    }

    public boolean isPassiveSkill(Identifier skill) {
        return passive.contains(skill);
    }

    public void setPassiveSkill(Identifier skill, boolean passive) {
        if (readOnly) return;
        if (passive) this.passive.add(skill);
        else this.passive.remove(skill);
    }

    public int getPassiveRunningCount() {
        return passiveRunning;
    }

    public void setPassiveRunningCount(int count) {
        if (!readOnly) passiveRunning = count;
    }

    // ---- CP, overload, cooldowns ----

    public float getCp() {
        return cp;
    }

    /** Base CP of the level plus what use has grown. */
    public float getMaxCp() {
        // Server: the level's base from config (non-finite or negative read as 0) plus grownCp;
        // client: the synced value.
        return client ? clientMaxCp : finite(AcademyConfig.initCp(level)) + grownCp;
    }

    /** Current overload, reservations of running upkeeps included. */
    public float getOverload() {
        // checkOverload and reserveOverload test this total against the maximum, so held
        // reservations count toward the lock.
        float total = overload;
        for (Upkeep upkeep : upkeeps) total += upkeep.reserved;
        return total;
    }

    public float getMaxOverload() {
        if (client) return clientMaxOverload;
        return finite(AcademyConfig.initOverload(level))
                + (hasLearned(GenericSkills.ADVANCED_BRAIN) ? ADVANCED_BRAIN_OVERLOAD : 0F);
    }

    /** CP recovered per tick: the level's rate plus the courses' bonus. */
    public float g0PerTick() {
        // The config sum is divided by 20: a level rate of 10 plus two courses at 1 each gives
        // 12/20 = 0.6 CP per tick.
        return (finite(AcademyConfig.cpRecoverPerLevel(level))
                + AcademyConfig.cpRecoverPerCourse() * GenericSkills.courses(this)) / 20F;
    }

    public boolean isOverloadLocked() {
        return locked;
    }

    /** Locked, and the overload has begun to fall. */
    public boolean isLockRecovering() {
        return locked && overloadWait <= 0;
    }

    /** Whether the lock refuses this skill: locked, and the skill has no allow mark for this lock. */
    public boolean lockBlocks(Identifier skill) {
        return locked && !allowed.contains(skill);
    }

    public boolean allowedDuringLock(Identifier skill) {
        return locked && allowed.contains(skill);
    }

    /** Lets the skill run during the current lock; the marks end with it. */
    public void allowDuringLock(Identifier skill) {
        // Marks made while unlocked are not stored.
        if (!readOnly && locked) allowed.add(skill);
    }

    public int getCooldown(Identifier skill) {
        return cooldowns.getOrDefault(skill, 0);
    }

    public void setCooldown(Identifier skill, int ticks) {
        if (readOnly) return;
        // Zero or less removes the entry, so getCooldown falls back to 0.
        if (ticks > 0) cooldowns.put(skill, ticks);
        else cooldowns.remove(skill);
    }

    /** The CP a cost really needs: the cost times the skill's CP speed. */
    public static float skillCp(Identifier skill, float cost) {
        // Example: a cost of 100 at CP speed 1.5 needs 150.
        return (float) (cost * AcademyConfig.skillCpSpeed(skill));
    }

    /**
     * Per-tick due of a recovery-share upkeep: the toggle's configured upkeep falling to 0 at full
     * proficiency, paid out of the recovery, so it can stop CP from rising but never drains it.
     */
    public static float recoveryShareDue(Identifier skill, float proficiency, float recovery) {
        float p = Math.max(0F, Math.min(1F, proficiency));
        // Example: toggle upkeep 0.4 at proficiency 0.25 gives 0.3; with recovery 0.5 that is
        // charged in full, with recovery 0.2 only 0.2.
        return Math.max(0F, Math.min(recovery, AcademyConfig.toggleUpkeep(skill) * (1F - p)));
    }

    /** An action cost: refused under the safety line (with the warning), resets the recovery waits. */
    public boolean consume(Identifier skill, float cp, float overload, boolean creative) {
        // Flags to pay: recovery wait on, lock applies, safety with warning, overload wait from
        // the top course.
        return pay(skill, cp, overload, creative, true, false, true, false, overloadRecoverWait());
    }

    /** As {@link #consume}, but a safety refusal raises no warning; for toggle starts retried by the passive manager. */
    public boolean consumeQuiet(Identifier skill, float cp, float overload, boolean creative) {
        return pay(skill, cp, overload, creative, true, false, true, true, overloadRecoverWait());
    }

    /** A running session's cost: no safety line and no recovery wait. */
    public boolean consumeRunning(Identifier skill, float cp, float overload, boolean creative) {
        // The lock still applies, so a locked skill without an allow mark fails and its running
        // session ends.
        return pay(skill, cp, overload, creative, false, false, false, true, 0);
    }

    /**
     * The general payment. {@code cpWait}: CP recovery waits afterwards; {@code duringLock}: the lock
     * never refuses it; {@code safety}: the safety line applies; {@code overloadWait}: ticks overload
     * recovery waits afterwards. Nothing changes when it is refused.
     */
    public boolean payAction(Identifier skill, float cp, float overload, boolean creative,
                             boolean cpWait, boolean duringLock, boolean safety, int overloadWait) {
        return pay(skill, cp, overload, creative, cpWait, duringLock, safety, false, overloadWait);
    }

    /** Pays CP the caller already checked, leaving the recovery wait alone. */
    public boolean payWithoutWait(Identifier skill, float cost) {
        // The lock never refuses and creative is not honoured, so the CP is always taken when
        // there is enough.
        return pay(skill, cost, 0F, false, false, true, false, true, 0);
    }

    /** Adds a hit's overload; overload recovery then waits {@code overloadWait} ticks. */
    public void chargeActionOverload(Identifier skill, float overload, boolean creative, int overloadWait) {
        // Creative, zero, negative or non-finite amounts add nothing; the rest goes through
        // addOverload, which may lock.
        if (readOnly || creative || !(overload > 0F) || !Float.isFinite(overload)) return;
        addOverload((float) (overload * AcademyConfig.skillOverloadSpeed(skill)), overloadWait);
    }

    private boolean pay(Identifier skill, float cost, float load, boolean creative, boolean wait,
                        boolean duringLock, boolean safety, boolean quiet, int overloadWait) {
        // Non-finite or negative amounts are refused before anything changes.
        if (readOnly || !Float.isFinite(cost) || !Float.isFinite(load) || cost < 0F || load < 0F) return false;
        if (!duringLock && lockBlocks(skill)) return false;
        // Creative passes after the lock check, paying nothing and adding no overload or growth.
        if (creative) return true;
        float need = skillCp(skill, cost);
        if (cp < need) return false;
        // Checked after the CP test; quiet uses the side-effect-free check so no blink starts.
        if (safety && !(quiet ? safetyWouldPermit(skill, cost) : safetyPermits(skill, cost, false))) return false;
        cp -= need;
        // Growth is 1% of the CP actually paid, capped: paying 150 adds 1.5 to grownCp.
        grownCp = Math.min(finite(AcademyConfig.growthCp(level)), grownCp + need * GROWTH_PER_CP);
        // Only a positive payment restarts the recovery wait, and max keeps a longer wait that is
        // already running.
        if (wait && need > 0F) cpWait = Math.max(cpWait, AcademyConfig.cpRecoverWait(GenericSkills.topCourse(this)));
        // Overload is added even when the CP needed is 0.
        addOverload((float) (load * AcademyConfig.skillOverloadSpeed(skill)), overloadWait);
        return true;
    }

    private int overloadRecoverWait() {
        return AcademyConfig.overloadRecoverWait(GenericSkills.topCourse(this));
    }

    private void addOverload(float amount, int wait) {
        if (!(amount > 0F)) return;
        // Stored overload is capped at the maximum; the wait keeps the longer of the two.
        overload = Math.min(getMaxOverload(), overload + amount);
        overloadWait = Math.max(overloadWait, wait);
        checkOverload();
    }

    /** Reaching the maximum locks; the event goes out on the next data tick, while sessions still run. */
    private void checkOverload() {
        // Uses getOverload, so reservations count; a maximum of 0 never locks. Clearing allowed
        // keeps marks from an earlier lock from carrying over.
        if (!locked && getMaxOverload() > 0F && getOverload() >= getMaxOverload()) {
            locked = true;
            overloadHit = true;
            allowed.clear();
        }
    }

    // ---- upkeep ----

    /** Starts a per-tick upkeep; null when the data is read-only or the skill not learned. */
    @Nullable
    public Upkeep startUpkeep(Identifier skill, BooleanSupplier exempt) {
        // Null also when the skill is not learned, so callers must handle a missing upkeep.
        if (readOnly || !hasLearned(skill)) return null;
        Upkeep upkeep = new Upkeep(skill, exempt);
        upkeeps.add(upkeep);
        return upkeep;
    }

    public boolean upkeepHeld(@Nullable Upkeep upkeep) {
        // Both the held flag and membership are needed, so an ended upkeep stays ended.
        return upkeep != null && upkeep.held && upkeeps.contains(upkeep);
    }

    /** Stops charging and releases the upkeep's overload reservation. */
    public void endUpkeep(@Nullable Upkeep upkeep) {
        if (upkeep == null) return;
        upkeep.held = false;
        upkeep.reserved = 0F;
        // A second end removes nothing and adds no mark; an upkeep ended while a safety stop runs
        // gets a safetyEnded mark.
        if (upkeeps.remove(upkeep) && safetyStopping) safetyEnded.add(upkeep.skill);
    }

    /** Holds overload for the upkeep's lifetime; refused when it would reach the maximum. */
    public boolean reserveOverload(Upkeep upkeep, float amount, boolean creative) {
        if (!upkeepHeld(upkeep)) return false;
        if (creative || !(amount > 0F)) return true;
        float add = (float) (amount * AcademyConfig.skillOverloadSpeed(upkeep.skill));
        // Refused if the total would reach the maximum, so a reservation never locks by itself: at
        // 80 of 100, adding 20 is refused and 19 accepted.
        if (!Float.isFinite(add) || getOverload() + add >= getMaxOverload()) return false;
        upkeep.reserved += add;
        return true;
    }

    /** Replaces the upkeep's reservation; reaching the maximum locks. */
    public void setReservedOverload(Upkeep upkeep, float amount, boolean creative) {
        if (!upkeepHeld(upkeep)) return;
        // Unlike reserveOverload, the value is set even when it reaches the maximum, and
        // checkOverload may then lock.
        float value = creative || !(amount > 0F) ? 0F
                : (float) (amount * AcademyConfig.skillOverloadSpeed(upkeep.skill));
        upkeep.reserved = Float.isFinite(value) ? value : 0F;
        checkOverload();
    }

    /** CP per second the running upkeeps charge now. */
    public float upkeepPerSecond() {
        float total = 0F;
        for (Upkeep upkeep : upkeeps) total += dueOf(upkeep);
        // Sum of the per-tick dues, times 20.
        return total * 20F;
    }

    private float dueOf(Upkeep upkeep) {
        if (upkeep.exempt.getAsBoolean()) return 0F;
        float g0 = g0PerTick();
        float p = Math.max(0F, Math.min(1F, getProficiency(upkeep.skill)));
        double due = 0;
        if (upkeep.share) due += recoveryShareDue(upkeep.skill, p, g0);
        if (upkeep.g0Share) due += g0 * (upkeep.shareAtZero + (upkeep.shareAtFull - upkeep.shareAtZero) * p);
        if (upkeep.custom != null) due += upkeep.custom.applyAsDouble(g0);
        // Dues are scaled by the skill's CP speed; a non-finite or non-positive total counts as 0.
        float scaled = skillCp(upkeep.skill, (float) due);
        return Float.isFinite(scaled) && scaled > 0F ? scaled : 0F;
    }

    /**
     * Pays the upkeeps from this tick's recovery and CP. When CP cannot pay, or safety would let it
     * drain under the line, the lowest skill in the safety order steps down or ends; the first safety
     * breach also stops the sessions a safety stop ends ({@link SkillDispatch#stopForSafety}).
     */
    private void payUpkeeps(ServerPlayer player, float gain) {
        // tripped lets the safety stop run at most once per tick; guard caps the loop at 64
        // rounds.
        boolean tripped = false;
        float next = cp;
        for (int guard = 0; guard < 64; guard++) {
            float due = 0F;
            // Dues are recomputed every round, since a step-down or an ended upkeep changes them.
            for (Upkeep upkeep : upkeeps) due += upkeep.due = dueOf(upkeep);
            float net = gain - due;
            // The recovery wait holds back only the gain: what the upkeeps eat of the recovery stays covered.
            next = cp + (cpWait > 0 ? Math.min(0F, net) : net);
            boolean broke = next < 0F;
            // Unsafe only when CP is falling and would end under the line; a negative result
            // counts as broke instead.
            boolean unsafe = !broke && cpSafety && net < 0F && next < safetyLine();
            Upkeep shed = broke || unsafe ? shedFirst() : null;
            if (shed == null) break;
            // A step-down that worked retries with lower dues instead of ending anything.
            if (shed.stepDown != null && shed.stepDown.getAsBoolean()) continue;
            // The first unsafe round stops the safety-ended sessions instead of ending this
            // upkeep; finally resets the flag even if the stop throws.
            if (unsafe && !tripped) {
                tripped = true;
                blink = BLINK_TICKS;
                safetyStopping = true;
                try {
                    SkillDispatch.stopForSafety(player);
                } finally {
                    safetyStopping = false;
                }
                continue;
            }
            // Ending removes the upkeep and its reservation, and the next round recomputes the
            // dues without it.
            endUpkeep(shed);
            if (unsafe) safetyEnded.add(shed.skill);
        }
        // next comes from the last round; CP is clamped to 0..(maximum − body damage).
        cp = Math.max(0F, Math.min(next, getMaxCp() - bodyDamage));
    }

    /** The draining upkeep latest in the safety order (skills outside it come last). */
    @Nullable
    private Upkeep shedFirst() {
        // worst starts at −1 and >= lets a later upkeep win a tie.
        List<Identifier> order = SafetyPriority.resolve(getSafetyOrder(preset));
        Upkeep pick = null;
        int worst = -1;
        for (Upkeep upkeep : upkeeps) {
            int rank = SafetyPriority.rank(order, upkeep.skill);
            // Upkeeps with no due this round are never shed.
            if (upkeep.due > 0F && rank >= worst) {
                worst = rank;
                pick = upkeep;
            }
        }
        return pick;
    }

    // ---- CP safety ----

    public boolean isCpSafety() {
        return cpSafety;
    }

    public void setCpSafety(boolean on) {
        if (!readOnly) cpSafety = on;
    }

    /** 1..95. */
    public int getCpSafetyPercent() {
        return cpSafetyPercent;
    }

    public void setCpSafetyPercent(int percent) {
        // Clamped to 1..95, as read does.
        if (!readOnly) cpSafetyPercent = Math.max(1, Math.min(95, percent));
    }

    /** 0..30: kept on top of the safety line while in the dark body form. */
    public int getFormReservePercent() {
        return formReservePercent;
    }

    public void setFormReservePercent(int percent) {
        if (!readOnly) formReservePercent = Math.max(0, Math.min(30, percent));
    }

    /** The preset's {@link SafetyPriority} code; empty for the default order. */
    public String getSafetyOrder(int preset) {
        return preset >= 0 && preset < PRESETS ? safetyOrder[preset] : "";
    }

    public void setSafetyOrder(int preset, String code) {
        // Invalid codes and out-of-range presets are ignored.
        if (!readOnly && preset >= 0 && preset < PRESETS && SafetyPriority.valid(code)) safetyOrder[preset] = code;
    }

    /** CP the safety keeps in reserve; 0 while it is off. */
    public float safetyLine() {
        if (!cpSafety) return 0F;
        // Example: maximum 1000 with 20% and a dark body reserve of 10% gives a line of 300.
        return getMaxCp() * (cpSafetyPercent + (darkBody ? formReservePercent : 0)) / 100F;
    }

    /** Whether paying {@code cost} keeps CP on or above the safety line; a refusal starts the warning blink. */
    public boolean safetyPermits(Identifier skill, float cost, boolean creative) {
        // Creative pays nothing, so there is no line to cross.
        if (creative) return true;
        boolean ok = safetyWouldPermit(skill, cost);
        // A refusal keeps the warning on for BLINK_TICKS ticks, counted down in tick.
        if (!ok && !readOnly) blink = BLINK_TICKS;
        return ok;
    }

    /** The same check without any effect; a cost of no CP always passes. */
    public boolean safetyWouldPermit(Identifier skill, float cost) {
        float need = skillCp(skill, cost);
        // Read-only data always fails; with safety off, any cost passes this check.
        return !readOnly && (!cpSafety || !(need > 0F) || cp - need >= safetyLine());
    }

    public boolean safetyBlinking() {
        return blink > 0;
    }

    /** Whether safety ended this skill's upkeep since the last call; the mark is consumed. */
    public boolean takeSafetyEnded(Identifier skill) {
        return !readOnly && safetyEnded.remove(skill);
    }

    // ---- settings ----

    public boolean isFlightDoubleTap() {
        return flightDoubleTap;
    }

    public void setFlightDoubleTap(boolean doubleTap) {
        if (!readOnly) flightDoubleTap = doubleTap;
    }

    public ReflectionDirection getReflectionDirection() {
        return reflectionDirection;
    }

    public void setReflectionDirection(ReflectionDirection direction) {
        if (!readOnly && direction != null) reflectionDirection = direction;
    }

    public boolean isReflectionPvp() {
        return reflectionPvp;
    }

    public void setReflectionPvp(boolean pvp) {
        if (!readOnly) reflectionPvp = pvp;
    }

    public ElectronMissileAimMode getElectronMissileAimMode() {
        return missileAim;
    }

    /** Stores the mode and marks it chosen. */
    public void setElectronMissileAimMode(ElectronMissileAimMode mode) {
        if (readOnly || mode == null) return;
        missileAim = mode;
        missileAimChosen = true;
    }

    public boolean hasChosenElectronMissileAimMode() {
        return missileAimChosen;
    }

    public boolean electronMissileTargets(ElectronMissileTargetKind kind) {
        // Kinds never set use the kind's default; once set, a kind keeps its explicit value, as
        // there is no removal here.
        return missileTargets.getOrDefault(kind, kind.defaultOn());
    }

    public void setElectronMissileTarget(ElectronMissileTargetKind kind, boolean on) {
        if (!readOnly) missileTargets.put(kind, on);
    }

    public boolean hasChosenElectronMissileTarget(ElectronMissileTargetKind kind) {
        return missileTargets.containsKey(kind);
    }

    public LightShieldMode getLightShieldMode() {
        return shieldMode;
    }

    public void setLightShieldMode(LightShieldMode mode) {
        if (readOnly || mode == null) return;
        shieldMode = mode;
        shieldModeChosen = true;
    }

    public boolean hasChosenLightShieldMode() {
        return shieldModeChosen;
    }

    /** The live settings object; edited in place. */
    public HeavenSettings getHeavenSettings() {
        return heaven;
    }

    // ---- dark matter body and beetles ----

    public boolean isDarkBody() {
        return darkBody;
    }

    public void becomeDarkBody() {
        if (readOnly) return;
        darkBody = true;
        // Damage restarts from zero with each new body.
        bodyDamage = 0F;
    }

    /** The body pays damage from CP, and the usable maximum shrinks by it. */
    public void takeBodyDamage(float amount) {
        if (readOnly || !darkBody || !(amount > 0F) || !Float.isFinite(amount)) return;
        // Example: CP 200 and 50 damage leave 150 CP, and a 1000 maximum becomes a cap of 950 in
        // payUpkeeps.
        cp = Math.max(0F, cp - amount);
        bodyDamage = Math.min(getMaxCp(), bodyDamage + amount);
    }

    public float getBodyDamage() {
        return bodyDamage;
    }

    /** The health share left by the last category change (0 kills), negative when it ended no body; consumed. */
    public float takeDarkBodyLossRate() {
        float rate = bodyLossRate;
        bodyLossRate = -1F;
        return rate;
    }

    public boolean isDarkBodyRespawn() {
        return darkBodyRespawn;
    }

    public void setDarkBodyRespawn(boolean body) {
        if (!readOnly) darkBodyRespawn = body;
    }

    /** Extra CP recovery of {@code share} times the normal rate for {@code ticks}; the stronger grant wins. */
    public void giveHeavenCpRegen(float share, int ticks) {
        if (readOnly || !(share > 0F) || ticks <= 0) return;
        // While a grant runs, the stronger share and the longer duration are kept, even from
        // different grants: 0.5 for 100 ticks then 0.3 for 200 gives 0.5 for 200.
        regenShare = regenTicks > 0 ? Math.max(regenShare, share) : share;
        regenTicks = Math.max(regenTicks, ticks);
    }

    public boolean isBeetleContactBreak() {
        return beetleContactBreak;
    }

    public void setBeetleContactBreak(boolean on) {
        if (!readOnly) beetleContactBreak = on;
    }

    public DarkMatterBeetles.Repair getBeetleRepair() {
        return beetleRepair;
    }

    public void setBeetleRepair(DarkMatterBeetles.Repair repair) {
        if (!readOnly && repair != null) beetleRepair = repair;
    }

    public DarkMatterBeetles.Stance getBeetleStance() {
        return beetleStance;
    }

    public void setBeetleStance(DarkMatterBeetles.Stance stance) {
        if (!readOnly && stance != null) beetleStance = stance;
    }

    public int getBeetleFollow() {
        return beetleFollow;
    }

    public void setBeetleFollow(int follow) {
        if (!readOnly && DarkMatterBeetles.validFollow(follow)) beetleFollow = follow;
    }

    public boolean beetleTargets(ElectronMissileTargetKind kind) {
        return beetleTargets.getOrDefault(kind, kind.defaultOn());
    }

    public void setBeetleTarget(ElectronMissileTargetKind kind, boolean on) {
        if (!readOnly) beetleTargets.put(kind, on);
    }

    /** The stored beetle states. */
    public ListTag getBeetleRecords() {
        return beetleRecords;
    }

    public void setBeetleRecords(ListTag records) {
        if (!readOnly && records != null) beetleRecords = records;
    }

    // ---- vector analysis ----

    /** 0..1; 0 when absent. */
    public float getAnalysis(String key) {
        return analysis.getOrDefault(key, 0F);
    }

    /** Stores a value (0 removes it); {@link #analysisVersion} moves only on a real change. */
    public void setAnalysis(String key, float value, @Nullable String label) {
        if (readOnly || key == null || !Float.isFinite(value)) return;
        float v = Math.max(0F, Math.min(1F, value));
        // Compares the clamped value; a label change counts only for a kept positive value.
        boolean changed = v != getAnalysis(key) || v > 0F && !Objects.equals(label, analysisLabels.get(key));
        if (!changed) return;
        if (v > 0F) {
            analysis.put(key, v);
            if (label != null) analysisLabels.put(key, label);
            else analysisLabels.remove(key);
        } else {
            analysis.remove(key);
            analysisLabels.remove(key);
        }
        // Moves once per real change, so readers can compare versions to spot updates.
        analysisVersion++;
    }

    @Nullable
    public String getAnalysisLabel(String key) {
        return analysisLabels.get(key);
    }

    public Map<String, Float> analysisEntries() {
        return Collections.unmodifiableMap(analysis);
    }

    public int analysisVersion() {
        return analysisVersion;
    }

    /** Lowers {@code key} and every {@code key/...} entry by {@code step}; entries reaching 0 go. */
    public void decayAnalysis(String key, float step) {
        if (readOnly || !(step > 0F)) return;
        // Iterates a copy because setAnalysis may remove entries; the slash test matches "a" and
        // "a/b" but not "ab".
        for (String k : List.copyOf(analysis.keySet())) {
            if (k.equals(key) || k.startsWith(key + "/")) setAnalysis(k, getAnalysis(k) - step, analysisLabels.get(k));
        }
    }

    // ---- lifecycle ----

    /** The server tick: overload event, timers, upkeeps and CP recovery, overload recovery and the lock's end. */
    public void tick(ServerPlayer player) {
        if (readOnly) return;
        // Posted before any timer moves, once per lock.
        if (overloadHit) {
            overloadHit = false;
            NeoForge.EVENT_BUS.post(new AbilityEvent.Overload(player));
        }
        if (interfered > 0) interfered--;
        if (blink > 0) blink--;
        // Each cooldown falls by one and those reaching 0 are removed, so 1 becomes 0 and goes.
        cooldowns.replaceAll((skill, ticks) -> ticks - 1);
        cooldowns.values().removeIf(ticks -> ticks <= 0);
        float g0 = g0PerTick();
        float gain = g0;
        if (regenTicks > 0) {
            regenTicks--;
            gain += regenShare * g0;
        }
        // Upkeeps are paid before the waits count down, so a running wait still holds back this
        // tick's gain.
        payUpkeeps(player, gain);
        if (cpWait > 0) cpWait--;
        if (overloadWait > 0) overloadWait--;
        else if (overload > 0F) overload = Math.max(0F, overload - getMaxOverload() / OVERLOAD_RECOVER_TICKS);
        // Unlocks only when stored overload is 0 and no wait runs; reservations do not hold the
        // lock.
        if (locked && overload <= 0F && overloadWait <= 0) {
            locked = false;
            allowed.clear();
        }
    }

    /** After death: full CP, no overload, lock or cooldowns; the body survives only as the respawn choice says. */
    public void respawn() {
        if (readOnly) return;
        // Upkeeps and their reservations are left as they are here.
        if (!darkBodyRespawn) darkBody = false;
        bodyDamage = 0F;
        cp = getMaxCp();
        overload = 0F;
        locked = overloadHit = false;
        allowed.clear();
        cooldowns.clear();
        cpWait = overloadWait = 0;
    }

    public CompoundTag save() {
        // Read-only data returns a copy of the tag it was loaded from, so nothing of a newer
        // version is lost.
        if (readOnly && raw != null) return raw.copy();
        CompoundTag tag = new CompoundTag();
        tag.putInt("version", DATA_VERSION);
        if (category != null) tag.putString("category", category.toString());
        tag.putInt("level", level);
        tag.putBoolean("active", active);
        ListTag skills = new ListTag();
        for (Identifier skill : learned) {
            CompoundTag row = id(skill);
            row.putFloat("p", getProficiency(skill));
            skills.add(row);
        }
        tag.put("learned", skills);
        tag.putInt("preset", preset);
        ListTag slotList = new ListTag();
        for (int p = 0; p < PRESETS; p++) {
            for (int s = 0; s < SLOTS; s++) {
                if (slots[p][s] == null) continue;
                CompoundTag row = id(slots[p][s]);
                // Slots are flattened to preset×4 + slot, so preset 2 slot 1 is 9; empty slots are
                // not written.
                row.putInt("i", p * SLOTS + s);
                slotList.add(row);
            }
        }
        tag.put("slots", slotList);
        tag.put("passive", ids(passive));
        tag.putInt("passive_running", passiveRunning);
        tag.putFloat("cp", cp);
        tag.putFloat("grown_cp", grownCp);
        tag.putFloat("overload", overload);
        tag.putBoolean("locked", locked);
        tag.putInt("cp_wait", cpWait);
        tag.putInt("overload_wait", overloadWait);
        tag.put("allowed", ids(allowed));
        ListTag cooldownList = new ListTag();
        cooldowns.forEach((skill, ticks) -> {
            CompoundTag row = id(skill);
            row.putInt("t", ticks);
            cooldownList.add(row);
        });
        tag.put("cooldowns", cooldownList);
        tag.putInt("interfered", interfered);
        // Written for the client copy, which reads them instead of computing from its own config.
        tag.putFloat("max_cp", getMaxCp());
        tag.putFloat("max_overload", getMaxOverload());
        tag.putBoolean("cp_safety", cpSafety);
        tag.putInt("cp_safety_percent", cpSafetyPercent);
        tag.putInt("form_reserve", formReservePercent);
        for (int p = 0; p < PRESETS; p++) tag.putString("safety_order" + p, safetyOrder[p]);
        tag.putInt("blink", blink);
        tag.putBoolean("flight_double_tap", flightDoubleTap);
        tag.putString("reflection_direction", reflectionDirection.id());
        tag.putBoolean("reflection_pvp", reflectionPvp);
        tag.putString("missile_aim", missileAim.id());
        tag.putBoolean("missile_aim_chosen", missileAimChosen);
        tag.put("missile_targets", kinds(missileTargets));
        tag.putString("shield_mode", shieldMode.id());
        tag.putBoolean("shield_mode_chosen", shieldModeChosen);
        tag.put("heaven", heaven.save());
        tag.putBoolean("beetle_contact_break", beetleContactBreak);
        tag.putString("beetle_repair", beetleRepair.id());
        tag.putString("beetle_stance", beetleStance.id());
        tag.putInt("beetle_follow", beetleFollow);
        tag.put("beetle_targets", kinds(beetleTargets));
        tag.put("beetle_records", beetleRecords.copy());
        tag.putBoolean("dark_body", darkBody);
        tag.putFloat("body_damage", bodyDamage);
        tag.putBoolean("dark_body_respawn", darkBodyRespawn);
        ListTag analysisList = new ListTag();
        analysis.forEach((key, value) -> {
            CompoundTag row = new CompoundTag();
            row.putString("k", key);
            row.putFloat("v", value);
            if (analysisLabels.containsKey(key)) row.putString("l", analysisLabels.get(key));
            analysisList.add(row);
        });
        tag.put("analysis", analysisList);
        return tag;
    }

    /** Server data from a saved tag; an empty tag gives fresh data. */
    public static PlayerAbilityData load(CompoundTag tag) {
        PlayerAbilityData data = new PlayerAbilityData();
        // A missing version reads as current; only a higher one makes read-only data, which keeps
        // nothing but the raw copy.
        if (tag.getIntOr("version", DATA_VERSION) > DATA_VERSION) {
            data.readOnly = true;
            data.raw = tag.copy();
            return data;
        }
        data.read(tag);
        // Without a cp key the data starts full, as with an empty tag.
        if (!tag.contains("cp")) data.cp = data.getMaxCp();
        return data;
    }

    /** The client's copy of its own player's data, from a synced {@link #save()} tag. */
    public static PlayerAbilityData client(CompoundTag tag) {
        PlayerAbilityData data = new PlayerAbilityData();
        data.client = true;
        data.read(tag);
        // Maxima missing from the tag read as 0.
        data.clientMaxCp = tag.getFloatOr("max_cp", 0F);
        data.clientMaxOverload = tag.getFloatOr("max_overload", 0F);
        return data;
    }

    private void read(CompoundTag tag) {
        // An empty or unparsable category reads as null.
        category = parse(tag.getStringOr("category", ""));
        level = Math.max(0, Math.min(MAX_LEVEL, tag.getIntOr("level", 0)));
        active = tag.getBooleanOr("active", false);
        ListTag skills = tag.getListOrEmpty("learned");
        for (int i = 0; i < skills.size(); i++) {
            Identifier skill = id(skills.getCompoundOrEmpty(i));
            if (skill == null) continue;
            learned.add(skill);
            // Proficiency of 0 or less is not stored; above 1 it is capped.
            float p = skills.getCompoundOrEmpty(i).getFloatOr("p", 0F);
            if (p > 0F) proficiency.put(skill, Math.min(1F, p));
        }
        preset = Math.max(0, Math.min(PRESETS - 1, tag.getIntOr("preset", 0)));
        ListTag slotList = tag.getListOrEmpty("slots");
        for (int i = 0; i < slotList.size(); i++) {
            int index = slotList.getCompoundOrEmpty(i).getIntOr("i", -1);
            // The index is decoded back, 9 to preset 2 slot 1; out-of-range rows are skipped.
            if (index >= 0 && index < PRESETS * SLOTS) slots[index / SLOTS][index % SLOTS] = id(slotList.getCompoundOrEmpty(i));
        }
        readIds(tag.getListOrEmpty("passive"), passive);
        passiveRunning = tag.getIntOr("passive_running", 0);
        cp = Math.max(0F, tag.getFloatOr("cp", 0F));
        grownCp = Math.max(0F, tag.getFloatOr("grown_cp", 0F));
        overload = Math.max(0F, tag.getFloatOr("overload", 0F));
        locked = tag.getBooleanOr("locked", false);
        cpWait = Math.max(0, tag.getIntOr("cp_wait", 0));
        overloadWait = Math.max(0, tag.getIntOr("overload_wait", 0));
        readIds(tag.getListOrEmpty("allowed"), allowed);
        ListTag cooldownList = tag.getListOrEmpty("cooldowns");
        for (int i = 0; i < cooldownList.size(); i++) {
            Identifier skill = id(cooldownList.getCompoundOrEmpty(i));
            int ticks = cooldownList.getCompoundOrEmpty(i).getIntOr("t", 0);
            if (skill != null && ticks > 0) cooldowns.put(skill, ticks);
        }
        interfered = Math.max(0, tag.getIntOr("interfered", 0));
        cpSafety = tag.getBooleanOr("cp_safety", false);
        // Clamped to the same ranges the setters use; missing keys keep the defaults.
        cpSafetyPercent = Math.max(1, Math.min(95, tag.getIntOr("cp_safety_percent", cpSafetyPercent)));
        formReservePercent = Math.max(0, Math.min(30, tag.getIntOr("form_reserve", formReservePercent)));
        for (int p = 0; p < PRESETS; p++) {
            String code = tag.getStringOr("safety_order" + p, "");
            safetyOrder[p] = SafetyPriority.valid(code) ? code : "";
        }
        blink = Math.max(0, tag.getIntOr("blink", 0));
        flightDoubleTap = tag.getBooleanOr("flight_double_tap", false);
        reflectionDirection = Objects.requireNonNullElse(
                ReflectionDirection.parse(tag.getStringOr("reflection_direction", "")), ReflectionDirection.DEFAULT);
        reflectionPvp = tag.getBooleanOr("reflection_pvp", false);
        missileAim = Objects.requireNonNullElse(
                ElectronMissileAimMode.parse(tag.getStringOr("missile_aim", "")), ElectronMissileAimMode.DEFAULT);
        missileAimChosen = tag.getBooleanOr("missile_aim_chosen", false);
        readKinds(tag.getListOrEmpty("missile_targets"), missileTargets);
        shieldMode = Objects.requireNonNullElse(
                LightShieldMode.parse(tag.getStringOr("shield_mode", "")), LightShieldMode.DEFAULT);
        shieldModeChosen = tag.getBooleanOr("shield_mode_chosen", false);
        heaven = HeavenSettings.load(tag.getCompoundOrEmpty("heaven"));
        beetleContactBreak = tag.getBooleanOr("beetle_contact_break", false);
        // Unknown names keep the field's current value, which on fresh data is the default.
        beetleRepair = Objects.requireNonNullElse(
                DarkMatterBeetles.Repair.parse(tag.getStringOr("beetle_repair", "")), beetleRepair);
        beetleStance = Objects.requireNonNullElse(
                DarkMatterBeetles.Stance.parse(tag.getStringOr("beetle_stance", "")), beetleStance);
        int follow = tag.getIntOr("beetle_follow", DarkMatterBeetles.FOLLOW_DEFAULT);
        // An invalid follow value falls back to the default.
        beetleFollow = DarkMatterBeetles.validFollow(follow) ? follow : DarkMatterBeetles.FOLLOW_DEFAULT;
        readKinds(tag.getListOrEmpty("beetle_targets"), beetleTargets);
        beetleRecords = tag.getListOrEmpty("beetle_records").copy();
        darkBody = tag.getBooleanOr("dark_body", false);
        bodyDamage = Math.max(0F, tag.getFloatOr("body_damage", 0F));
        darkBodyRespawn = tag.getBooleanOr("dark_body_respawn", false);
        ListTag analysisList = tag.getListOrEmpty("analysis");
        for (int i = 0; i < analysisList.size(); i++) {
            CompoundTag row = analysisList.getCompoundOrEmpty(i);
            String key = row.getStringOr("k", "");
            float value = row.getFloatOr("v", 0F);
            // Empty keys and non-positive or NaN values are skipped, matching what setAnalysis
            // would store.
            if (key.isEmpty() || !(value > 0F)) continue;
            analysis.put(key, Math.min(1F, value));
            if (row.contains("l")) analysisLabels.put(key, row.getStringOr("l", ""));
        }
    }

    private static float finite(float value) {
        // Non-finite values read as 0 and negatives as 0, so config errors cannot make maxima
        // negative.
        return Float.isFinite(value) ? Math.max(0F, value) : 0F;
    }

    private static CompoundTag id(Identifier skill) {
        CompoundTag row = new CompoundTag();
        row.putString("id", skill.toString());
        return row;
    }

    @Nullable
    private static Identifier id(CompoundTag row) {
        return parse(row.getStringOr("id", ""));
    }

    @Nullable
    private static Identifier parse(String id) {
        // Identifier.tryParse gives null for an invalid id, so bad rows are skipped by callers.
        return id.isEmpty() ? null : Identifier.tryParse(id);
    }

    private static ListTag ids(Collection<Identifier> skills) {
        ListTag list = new ListTag();
        for (Identifier skill : skills) list.add(id(skill));
        return list;
    }

    private static void readIds(ListTag list, Set<Identifier> into) {
        for (int i = 0; i < list.size(); i++) {
            Identifier skill = id(list.getCompoundOrEmpty(i));
            if (skill != null) into.add(skill);
        }
    }

    private static ListTag kinds(Map<ElectronMissileTargetKind, Boolean> kinds) {
        ListTag list = new ListTag();
        kinds.forEach((kind, on) -> {
            CompoundTag row = new CompoundTag();
            row.putString("kind", kind.id());
            row.putBoolean("on", on);
            list.add(row);
        });
        return list;
    }

    private static void readKinds(ListTag list, Map<ElectronMissileTargetKind, Boolean> into) {
        for (int i = 0; i < list.size(); i++) {
            CompoundTag row = list.getCompoundOrEmpty(i);
            for (ElectronMissileTargetKind kind : ElectronMissileTargetKind.values()) {
                // Rows with an unknown kind name are skipped; a missing on flag takes the kind's
                // default.
                if (kind.id().equals(row.getStringOr("kind", ""))) into.put(kind, row.getBooleanOr("on", kind.defaultOn()));
            }
        }
    }
}
