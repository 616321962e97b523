/*
 * Charges a beam while the key is held and fires it on release, or by itself after MAX_HOLD ticks.
 * One charge session per player lives in ACTIVE. start pays CP and overload when the charge
 * begins. The player tick increments the session's age and ends it if the player can no longer use
 * the skill, changed level, preset or slot, or stopped sending renew heartbeats. release removes
 * the session and calls fire only if the charge reached MIN_CHARGE. fire melts blocks along the
 * look, damages every target on the line scaled by charge strength, and sets the cooldown, ray,
 * sound and sync.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.SkillSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Meltdowner: held to charge, released to fire a heavy beam along the look. The beam runs through
 * every target on its line and melts the blocks in its way, up to a budget, where the config lets
 * it; it stops at the first block it cannot melt. Cancel, or a release before
 * {@link #MIN_CHARGE} ticks, ends the charge without a shot.
 */
@EventBusSubscriber(modid = "academy")
public final class Meltdowner {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "meltdowner");
    /**
     * renew must come within this many ticks of the last heartbeat, or tick drops the charge.
     */
    public static final int HEARTBEAT_TICKS = 10;
    /** Ticks of charge before a release fires, and for a full-strength shot. */
    public static final int MIN_CHARGE = 20;
    public static final int FULL_CHARGE = 40;
    /** A charge held this long fires by itself. */
    public static final int MAX_HOLD = 100;
    /** Hardest block the beam melts. */
    public static final float MELT_HARDNESS = 50F;
    /** Proficiency per target hurt. */
    public static final float GAIN = 0.002F;

    private static final class Session {
        final Level level;
        final int preset;
        final int slot;
        /**
         * Game time of the last renew for this slot; it starts at the start time.
         */
        long heartbeat;
        /**
         * Ticks charged so far; release compares it with MIN_CHARGE, and fire scales damage
         * through strength.
         */
        int age;

        Session(ServerPlayer player, PlayerAbilityData data, int slot) {
            this.level = player.level();
            // The preset and slot are kept so that switching preset or rebinding the slot ends the
            // charge in tick.
            this.preset = data.getCurrentPreset();
            this.slot = slot;
            this.heartbeat = level.getGameTime();
        }
    }

    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private Meltdowner() {
    }

    /** Beam reach (30 → 50 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(30, 50, p);
    }

    /** Full-charge damage per target (18 → 36). */
    public static float damage(float p) {
        return ArcGen.lerp(18, 36, p);
    }

    public static float cp(float p) {
        return ArcGen.lerp(400, 250, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(60, 40, p);
    }

    /** Blocks one shot may melt (4 → 12). */
    public static int melt(float p) {
        return Math.round(ArcGen.lerp(4, 12, p));
    }

    /** Cooldown after a shot, in ticks (100 → 60). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(100, 60, p));
    }

    /** Share of the full damage at a charge age: 0.6 at {@link #MIN_CHARGE}, 1 from {@link #FULL_CHARGE}. */
    public static float strength(int age) {
        // For example, age 30 gives 0.6 + 0.4 * (10 / 20) = 0.8; ages 20 and below give 0.6, and
        // ages 40 and above give 1.
        return 0.6F + 0.4F * Math.max(0F, Math.min(1F, (age - MIN_CHARGE) / (float) (FULL_CHARGE - MIN_CHARGE)));
    }

    public static boolean charging(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        String refused = MdCasts.refusal(player, data, ID, MdCasts.slotHolds(data, ID, slot), false);
        if (!refused.isEmpty()) return refused;
        // The refusal checks run first; if they pass while a charge is already live, the call
        // succeeds without charging again.
        if (ACTIVE.containsKey(player.getUUID())) return "";
        float p = data.getProficiency(ID);
        // The CP and overload are taken when the charge begins, not when the beam fires.
        if (!data.consume(ID, cp(p), overload(p), player.getAbilities().instabuild)) return "academy.cast.cp";
        Session session = new Session(player, data, slot);
        ACTIVE.put(player.getUUID(), session);
        SkillSounds.follow(player, MdCasts.sound(AcademySoundIds.MD_CHARGE), SoundSource.PLAYERS, 1.0F, false,
                () -> ACTIVE.get(player.getUUID()) == session);
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    public static void renew(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null && s.slot == slot) s.heartbeat = player.level().getGameTime();
    }

    /** Key up: fires once charged, otherwise the charge is lost. */
    public static void release(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        if (s == null || s.slot != slot) return;
        // The session is removed before firing, so tick and the charge sound's condition no longer
        // see it.
        ACTIVE.remove(player.getUUID());
        if (s.age >= MIN_CHARGE) fire(player, s.age);
    }

    public static void cancel(ServerPlayer player, int slot) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null && s.slot == slot) stop(player);
    }

    public static void stop(ServerPlayer player) {
        ACTIVE.remove(player.getUUID());
    }

    private static void fire(ServerPlayer player, int age) {
        PlayerAbilityData data = MdCasts.data(player);
        if (data == null) return;
        float p = data.getProficiency(ID);
        Vec3 eye = player.getEyePosition();
        Vec3 end = eye.add(player.getLookAngle().scale(range(p)));
        // Each meltable block on the line goes and the trace goes on from there; the first other
        // block ends the beam.
        for (int budget = melt(p); ; budget--) {
            BlockHitResult block = player.level().clip(new ClipContext(eye, end, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, player));
            if (block.getType() == HitResult.Type.MISS) break;
            if (budget <= 0 || !MdCasts.mayBreak(player, ID, block.getBlockPos(), MELT_HARDNESS)
                    || !player.level().destroyBlock(block.getBlockPos(), false, player)) {
                end = block.getLocation();
                break;
            }
        }
        float damage = damage(p) * strength(age);
        // A slack of 0.6 widens each target's box, and every target crossed is hit, not just the
        // nearest.
        for (Entity target : MdCasts.along(player, ID, eye, end, 0.6)) {
            // Proficiency grows only for targets the attack actually reports as hurt.
            if (MdCasts.hit(player, data, target, ID, damage)) data.addProficiency(ID, GAIN);
        }
        data.setCooldown(ID, cooldown(p));
        // Session 0 means the ray ends no orb.
        MdCasts.ray(player, 0, BeamStyle.MELTDOWNER_BEAM, eye, end);
        MdCasts.play(player, AcademySoundIds.MD_MELTDOWNER, 1.0F);
        AbilitySyncEvents.sync(player, true);
    }

    private static void tick(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s == null) return;
        PlayerAbilityData data = MdCasts.data(player);
        // The heartbeat check uses a strict greater-than, so a gap of exactly HEARTBEAT_TICKS is
        // still accepted.
        if (!MdCasts.usable(player, data, ID) || s.level != player.level()
                || !PassiveSkills.sessionMatches(data, ID, s.preset, s.slot)
                || player.level().getGameTime() - s.heartbeat > HEARTBEAT_TICKS) {
            stop(player);
            return;
        }
        // The pre-increment makes the hundredth tick fire, and since 100 is past MIN_CHARGE the
        // auto-release always shoots.
        if (++s.age >= MAX_HOLD) release(player, s.slot);
    }

    /**
     * The heartbeat is refreshed before ticking, so driving ticks directly without renew calls
     * does not time the charge out.
     */
    public static void tickForTest(ServerPlayer player) {
        Session s = ACTIVE.get(player.getUUID());
        if (s != null) s.heartbeat = player.level().getGameTime();
        tick(player);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) tick(player);
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        // Charges are keyed by UUID and hold a Level, so they are all dropped when the server
        // stops.
        ACTIVE.clear();
    }
}
