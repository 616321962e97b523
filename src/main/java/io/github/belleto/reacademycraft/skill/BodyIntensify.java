/*
 * Toggle skill whose per-player state lives in ACTIVE, keyed by UUID. start pays the entry cost
 * and opens a CP upkeep and a Session. tick ages the session and stops it once the skill is
 * unusable, the level changes, the preset or slot no longer matches, or the upkeep is lost. It
 * also fires the activation when the warmup ends and renews the four strengths every REFRESH
 * ticks. stop is the single way out: it removes the session, ends the upkeep, removes the tagged
 * strengths and tells the client.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.BodyIntensifyState;
import io.github.belleto.reacademycraft.network.IntensifyBurstEffect;
import io.github.belleto.reacademycraft.network.IntensifyLoopEffect;
import io.github.belleto.reacademycraft.network.SkillModeState;

import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * Body Intensify: a toggle that charges the body with current. After a warmup the caster is
 * strengthened (speed, jump, strength, resistance, growing with proficiency) until switched off; while
 * on, the upkeep eats into the CP recovery. The strengths are ledger entries of {@link DirectEffects}
 * tagged with {@link #ID}, renewed while the toggle runs and removed when it stops.
 */
public final class BodyIntensify {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "body_intensify");
    /** Ticks between renewals of the strengths, and how long each renewal lasts. */
    public static final int REFRESH = 20, EFFECT_TICKS = 40;
    /** Proficiency per warmup completed. */
    public static final float GAIN = 0.01F;

    /**
     * At most one session per player; presence in this map is what "on" means for every method
     * below.
     */
    private static final Map<UUID, Session> ACTIVE = EmCasts.sessions();

    private static final class Session {
        /**
         * The level at start; tick stops the session once the player is in a different level
         * object.
         */
        final Level level;
        /**
         * The preset at start, which PassiveSkills.sessionMatches compares on every tick.
         */
        final int preset;
        /** Ability-hotbar slot, or -1 for a passive session. */
        int slot;
        /**
         * Ticks since start, increased early in each tick; it stays 0 until the first tick.
         */
        int age;
        /**
         * Fixed at start from the proficiency at that moment, so later gains do not shorten a
         * running warmup.
         */
        final int warmup;
        /**
         * Set by start right after construction. A stored session never has it null, because start
         * returns before storing when startUpkeep gives null.
         */
        PlayerAbilityData.Upkeep upkeep;

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            this.warmup = warmup(data.getProficiency(ID));
        }

        boolean warming() {
            // The tick on which age reaches warmup already counts as warmed up.
            return age < warmup;
        }
    }

    private BodyIntensify() {
    }

    /** Warmup in ticks (40 → 20). */
    public static int warmup(float p) {
        return Math.round(ArcGen.lerp(40, 20, p));
    }

    public static float startCp(float p) {
        return ArcGen.lerp(120, 80, p);
    }

    public static float startOverload(float p) {
        return ArcGen.lerp(40, 25, p);
    }

    /** Amplifier of a strength whose top at full proficiency is {@code top}. */
    public static int amplifier(int top, float p) {
        // With top 2: p = 1 gives 2, p = 0.5 gives floor(1.001) = 1, and p = 0.49 gives
        // floor(0.981) = 0. The 0.001 lifts float products that land just under a whole number.
        // The outer clamp keeps the result within 0..top for any p.
        return Math.max(0, Math.min(top, (int) Math.floor(top * p + 0.001F)));
    }

    /** Session age; -1 when off. */
    public static int ageOn(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        return s == null ? -1 : s.age;
    }

    /** Still warming up. */
    public static boolean isCharging(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        return s != null && s.warming();
    }

    public static boolean passive(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        // True only once the running session has been handed to the passive slot, either by
        // adoptPassive or by start with that slot.
        return s != null && s.slot == PassiveSkills.SLOT;
    }

    public static void adoptPassive(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null) {
            // From now on, the slot checks in cancel and tick compare against PassiveSkills.SLOT,
            // and the client is told the current phase with slot -1.
            s.slot = PassiveSkills.SLOT;
            BodyIntensifyState.send(player, s.warming() ? BodyIntensifyState.WARMUP : BodyIntensifyState.ACTIVE, -1);
        }
    }

    /** The button: switch on, or off when running (whatever slot was pressed). */
    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // A second press on any slot switches off and returns success, with no refusal check and
        // no payment.
        if (ACTIVE.containsKey(player.getUUID())) {
            stop(player);
            return "";
        }
        // The refusal check is told whether the pressed slot matches the skill as a passive; a
        // refusal comes before anything is paid.
        String refusal = EmCasts.refusal(player, data, ID, PassiveSkills.slotMatches(data, ID, slot), true);
        if (!refusal.isEmpty()) return refusal;
        float p = data.getProficiency(ID);
        boolean creative = EmCasts.creative(player);
        if (!data.consumeQuiet(ID, startCp(p), startOverload(p), creative)) return "academy.cast.cp";
        Session session = new Session(player, data, slot);
        session.upkeep = data.startUpkeep(ID, () -> creative);
        if (session.upkeep == null) return "academy.cast.unlearned";
        // The running toggle takes the whole CP recovery at proficiency 0, half of it at 1.
        session.upkeep.g0Share(1.0F, 0.5F);
        // Stored only once the upkeep exists, so every stored session has an upkeep to end.
        ACTIVE.put(player.getUUID(), session);
        BodyIntensifyState.send(player, BodyIntensifyState.WARMUP, slot);
        SkillModeState.send(player, ID, true);
        loop(player, BodyIntensifyState.WARMUP, session.warmup);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    /** Cancel key: switches off a session started from that key. */
    public static void cancel(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        // A cancel from any other slot leaves the session running.
        if (s != null && s.slot == slot) stop(player);
    }

    /** Switches off; idempotent. The session is removed before any side effect. */
    public static void stop(ServerPlayer player) {
        Session session = ACTIVE.remove(player.getUUID());
        if (session == null) return;
        PlayerAbilityData data = EmCasts.data(player);
        // Without ability data the upkeep is not ended here, but the tagged strengths and the
        // client state are still cleared.
        if (data != null) data.endUpkeep(session.upkeep);
        DirectEffects.remove(player, ID);
        BodyIntensifyState.send(player, BodyIntensifyState.OFF, -1);
        SkillModeState.send(player, ID, false);
        loop(player, BodyIntensifyState.OFF, 0);
        AbilitySyncEvents.sync(player, true);
    }

    /** {@code /effect clear} took the strengths away, so the toggle goes off as well. */
    public static void stopByCommand(ServerPlayer player) {
        stop(player);
    }

    static void tick(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        if (session == null) return;
        PlayerAbilityData data = EmCasts.data(player);
        // Checked before aging, so a failed condition stops the session with no final activation
        // or renewal.
        if (!EmCasts.usable(player, data, ID) || session.level != player.level()
                || !PassiveSkills.sessionMatches(data, ID, session.preset, session.slot)
                || !data.upkeepHeld(session.upkeep)) {
            stop(player);
            return;
        }
        session.age++;
        float p = data.getProficiency(ID);
        // Runs once, on the exact tick the age reaches the warmup; a warmup of 30 fires at age 30.
        if (session.age == session.warmup) {
            data.addProficiency(ID, GAIN);
            IntensifyBurstEffect burst = new IntensifyBurstEffect(player.getId(), Math.max(0F, Math.min(1F, p)));
            EmCasts.show(player, viewer -> AcademyNetwork.send(viewer, burst));
            EmCasts.play(player, AcademySoundIds.EM_INTENSIFY_ACTIVATE, 1.0F, 1.0F);
            // The loop sound lives only while this very session object is the player's entry, so
            // it ends with this session even if a new one starts at once.
            EmCasts.loop(player, AcademySoundIds.EM_INTENSIFY_LOOP, () -> ACTIVE.get(player.getUUID()) == session);
            BodyIntensifyState.send(player, BodyIntensifyState.ACTIVE, session.slot);
            loop(player, BodyIntensifyState.ACTIVE, session.warmup);
        }
        // The first renewal falls on the activation tick, because (warmup − warmup) % 20 is 0.
        // With a warmup of 30, renewals come at ages 30, 50, 70 and so on, each lasting 40 ticks.
        if (!session.warming() && (session.age - session.warmup) % REFRESH == 0) {
            DirectEffects.add(player, DirectEffects.Kind.SPEED, amplifier(2, p), EFFECT_TICKS, ID, player);
            DirectEffects.add(player, DirectEffects.Kind.JUMP, amplifier(1, p), EFFECT_TICKS, ID, player);
            DirectEffects.add(player, DirectEffects.Kind.STRENGTH, amplifier(2, p), EFFECT_TICKS, ID, player);
            DirectEffects.add(player, DirectEffects.Kind.RESISTANCE, amplifier(1, p), EFFECT_TICKS, ID, player);
        }
        AbilitySyncEvents.sync(player, false);
    }

    private static void loop(ServerPlayer player, int phase, int warmup) {
        IntensifyLoopEffect loop = new IntensifyLoopEffect(player.getId(), phase,
                Math.min(warmup, IntensifyLoopEffect.MAX_WARMUP));
        EmCasts.show(player, viewer -> AcademyNetwork.send(viewer, loop));
    }
}
