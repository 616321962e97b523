/*
 * Keeps a toggled defense session per player in a VecManip store. The store's per-tick callback
 * slows incoming projectiles, and a hurt-event handler shrinks the damage taken. Both paths read
 * the player's analysis share for the vector in question and pay a CP cost through DefenseCost.
 * They grant proficiency only when paid. The session's end callback tells the client the mode is
 * off, and switching this defense on stops Vector Reflection.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.event.AcademyLivingHurtEvent;
import io.github.belleto.reacademycraft.network.SkillModeState;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.projectile.Projectile;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * Vector Deviation: a toggled (or passive) defense that turns vectors aside. While on, projectiles
 * closing in are stopped in the air as far as the player understands them, and the share of a hit
 * the player has analysed is turned away, each paid for in CP. Excludes Vector Reflection.
 */
@EventBusSubscriber(modid = "academy")
public final class VecDeviation {
    public static final Identifier ID = VecManip.id("vec_deviation");

    /** Projectiles this close are stopped (blocks). */
    public static final double RADIUS = 3.0;
    /** Proficiency gained per turned hit or stopped projectile. */
    public static final float GAIN = 0.001F;

    /**
     * maxAge is 0, so the toggle never runs out by age. It ends through toggle, stop or the checks
     * in VecManip's tick.
     */
    private static final VecManip.Sessions<VecManip.Session> SESSIONS =
            new VecManip.Sessions<>(ID, 0, VecDeviation::tick, (p, s) -> SkillModeState.send(p, ID, false));

    private VecDeviation() {
    }

    /** Part of an analysed hit turned aside (0.5 → 0.9). */
    public static float rate(float proficiency) {
        return ArcGen.lerp(0.5F, 0.9F, proficiency);
    }

    public static boolean active(ServerPlayer player) {
        return SESSIONS.get(player) != null;
    }

    public static boolean passive(ServerPlayer player) {
        VecManip.Session session = SESSIONS.get(player);
        // Only a session started from PassiveSkills.SLOT counts as passive; one toggled from a key
        // slot does not.
        return session != null && session.slot == PassiveSkills.SLOT;
    }

    public static String toggle(ServerPlayer player, PlayerAbilityData data, int slot) {
        String result = VecManip.toggleDefense(SESSIONS, ID, AcademySoundIds.VM_VEC_DEVIATION, player, data, slot);
        // The two vector defenses exclude each other.
        if (active(player)) {
            VecReflection.stop(player);
        }
        return result;
    }

    public static void stop(ServerPlayer player) {
        SESSIONS.stop(player);
    }

    /** Stops the incoming projectiles: a fully analysed one dead, others slowed by the share understood. */
    private static void tick(ServerPlayer player, VecManip.Session session) {
        PlayerAbilityData data = VecManip.data(player);
        float p = data.getProficiency(ID);
        for (Projectile projectile : VecManip.incoming(player, RADIUS)) {
            float known = VectorAnalysis.analysisOfEntity(player, projectile);
            // Each projectile is paid for separately. An unanalysed one (known 0) is neither paid
            // for nor touched.
            if (known > 0F && DefenseCost.payAddOn(data, ID, DefenseCost.deviationStop(p), 0F,
                    player.getAbilities().instabuild)) {
                // With known 1 the projectile stops dead; with known 0.25 it keeps 75 % of its
                // speed. turn marks it, so incoming never returns it again and it is paid for only
                // once.
                VecManip.turn(projectile, projectile.getDeltaMovement().scale(1F - known));
                data.addProficiency(ID, GAIN);
                EmCasts.play(player, AcademySoundIds.VM_VEC_DEVIATION, 0.4F, 1.2F);
            }
        }
    }

    /** LOW, like the other guards: the defense cuts the hit before the last stages price it. */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void hurt(AcademyLivingHurtEvent event) {
        PierceHits.hurtStage(event, e -> {
            if (e.getEntity() instanceof ServerPlayer player && active(player)) {
                e.setAmount(deviate(player, e.getSource(), e.getAmount()));
            }
        });
    }

    /** Turns the analysed share of a hit aside if it can be paid; every hit taken also teaches the analysis. */
    private static float deviate(ServerPlayer player, DamageSource source, float amount) {
        PlayerAbilityData data = VecManip.data(player);
        // The negated comparison also returns NaN amounts unchanged.
        if (data == null || !(amount > 0F)) {
            return amount;
        }
        float p = data.getProficiency(ID);
        // Example: a 10-point hit with coverage 0.5 at proficiency 0 (rate 0.5) gives a cut of 2.5
        // and leaves 7.5.
        float cut = amount * VecManip.coverage(player, source) * rate(p);
        // Learning runs before the payment test, so an unpaid hit still teaches. When the cut is
        // zero or cannot be paid, the whole hit goes through and no proficiency is given.
        VectorAnalysis.learn(player, source);
        if (!(cut > 0F) || !DefenseCost.pay(data, ID, DefenseCost.Kind.DEVIATION, p,
                DefenseCost.priced(player, source, cut), player.getAbilities().instabuild)) {
            return amount;
        }
        data.addProficiency(ID, GAIN);
        EmCasts.play(player, AcademySoundIds.VM_VEC_DEVIATION, 0.5F, 1F);
        return amount - cut;
    }
}
