/*
 * Runs a per-player vector defense with two paths. Each session's tick turns fully analysed
 * projectiles near the player, and the LOW-priority hurt listener takes the analysed share off
 * incoming damage and strikes back with part of it. Both paths pick the outgoing direction with
 * aim, pay for it through DefenseCost and add proficiency when they succeed. For another player's
 * skill damage, reflect posts SkillReflectEvent with posting set. When answer handles that post,
 * it grants the redirect without a second charge. Damage whose SkillDamageSource names this skill
 * passes through reflect unchanged, so a return is never bounced again.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.event.AcademyLivingHurtEvent;
import io.github.belleto.reacademycraft.event.SkillReflectEvent;
import io.github.belleto.reacademycraft.network.SkillModeState;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Vector Reflection: a toggled (or passive) defense that sends vectors back. While on, fully analysed
 * projectiles closing in are turned around, and the analysed share of a hit is taken off and
 * returned as a hit of this skill. Where they go follows the player's reflection direction; other
 * players are only aimed at with the reflection PvP setting on. Skill hits ask
 * {@link SkillReflectEvent} first, so other reflection-capable listeners may answer or veto; this
 * class answers that event for its own players too. Excludes Vector Deviation.
 */
@EventBusSubscriber(modid = "academy")
public final class VecReflection {
    public static final Identifier ID = VecManip.id("vec_reflection");

    /** Projectiles this close are sent back (blocks). */
    public static final double RADIUS = 3.0;
    /** How far a returned hit reaches, and how far targets are looked for (blocks). */
    public static final double RANGE = 16.0;
    /** Proficiency gained per reflection. */
    public static final float GAIN = 0.001F;

    /**
     * Holds one session per player. The tick callback is this class's projectile pass, and the
     * second callback sends the client a SkillModeState for ID with false.
     */
    private static final VecManip.Sessions<VecManip.Session> SESSIONS =
            new VecManip.Sessions<>(ID, 0, VecReflection::tick, (p, s) -> SkillModeState.send(p, ID, false));

    /** Set while this class posts its own SkillReflectEvent, whose redirect the hit's own costs cover. */
    private static boolean posting;

    private VecReflection() {
    }

    /** Part of an analysed hit reflected (0.6 → 1). */
    public static float rate(float proficiency) {
        return ArcGen.lerp(0.6F, 1F, proficiency);
    }

    /** Strength of the returned hit against what was reflected (0.5 → 1). */
    public static float returned(float proficiency) {
        return ArcGen.lerp(0.5F, 1F, proficiency);
    }

    public static boolean active(ServerPlayer player) {
        // True for any session, whether it was started from an active slot or the passive slot.
        return SESSIONS.get(player) != null;
    }

    public static boolean passive(ServerPlayer player) {
        VecManip.Session session = SESSIONS.get(player);
        return session != null && session.slot == PassiveSkills.SLOT;
    }

    public static String toggle(ServerPlayer player, PlayerAbilityData data, int slot) {
        // VecDeviation is stopped only when this call left reflection on, so turning reflection
        // off does not touch deviation.
        String result = VecManip.toggleDefense(SESSIONS, ID, AcademySoundIds.VM_VEC_REFLECTION, player, data, slot);
        // The two vector defenses exclude each other.
        if (active(player)) {
            VecDeviation.stop(player);
        }
        return result;
    }

    public static void stop(ServerPlayer player) {
        SESSIONS.stop(player);
    }

    // ---- where reflections go ----

    /** Whether the reflection may be aimed at this entity. */
    private static boolean target(ServerPlayer player, PlayerAbilityData data, Entity e) {
        // Players are excluded unless reflection PvP is enabled, and every entity must still pass
        // VecManip.attackable.
        return (data.isReflectionPvp() || !(e instanceof Player)) && VecManip.attackable(player, e, ID);
    }

    /**
     * The way a reflection leaves {@code from}, by the player's direction setting: at the attacker,
     * along the look, at the nearest target, or at the nearest target in view. Without a target it
     * follows the look.
     */
    private static Vec3 aim(ServerPlayer player, PlayerAbilityData data, @Nullable Entity attacker, Vec3 from) {
        // ATTACKER uses the attacker only when it is non-null and a valid target, otherwise it
        // falls back to the look like LOOK does.
        Entity to = switch (data.getReflectionDirection()) {
            case ATTACKER -> attacker != null && target(player, data, attacker) ? attacker : null;
            case LOOK -> null;
            case NEAREST -> nearest(player, data, false);
            case VISIBLE -> nearest(player, data, true);
        };
        Vec3 way = to == null ? Vec3.ZERO : to.getBoundingBox().getCenter().subtract(from);
        // A zero vector means either no target or a target whose centre sits on from. In both
        // cases the look is used, so a near-zero vector is never normalised.
        return way.lengthSqr() < 1.0e-6 ? player.getLookAngle() : way.normalize();
    }

    @Nullable
    private static Entity nearest(ServerPlayer player, PlayerAbilityData data, boolean inView) {
        Vec3 eye = player.getEyePosition();
        Entity best = null;
        // The search box reaches RANGE along each axis, so its corners lie up to about 27.7 blocks
        // away, and the distance check below trims this to a sphere of RANGE.
        for (Entity e : player.level().getEntities(player, new AABB(eye, eye).inflate(RANGE),
                e -> target(player, data, e))) {
            Vec3 at = e.getBoundingBox().getCenter();
            // In view: within 60 degrees of the look, with nothing solid between.
            if (at.distanceTo(eye) > RANGE || inView && (at.subtract(eye).normalize().dot(player.getLookAngle()) < 0.5
                    || MdCasts.blockEnd(player, eye, at).distanceToSqr(at) > 1.0e-6)) {
                continue;
            }
            // A strict comparison keeps the earlier entity when two are equally far.
            if (best == null || at.distanceToSqr(eye) < best.getBoundingBox().getCenter().distanceToSqr(eye)) {
                best = e;
            }
        }
        return best;
    }

    /** Share of the turn from {@code in} to {@code out}: 0 going on straight, 1 sent straight back. */
    private static float turn(Vec3 in, Vec3 out) {
        double cos = in.normalize().dot(out.normalize());
        // Rounding can push the dot product slightly past ±1, where acos would give NaN, so it is
        // clamped first. Example: a perpendicular turn gives 0.5, and a reversal gives 1.
        return (float) (Math.acos(Math.max(-1.0, Math.min(1.0, cos))) / Math.PI);
    }

    // ---- projectiles ----

    /** Sends fully analysed incoming projectiles back at full speed, paying for each turn; they become the player's. */
    private static void tick(ServerPlayer player, VecManip.Session session) {
        PlayerAbilityData data = VecManip.data(player);
        float p = data.getProficiency(ID);
        // Projectiles that are not fully analysed are skipped for this tick only, and are checked
        // again on the next one.
        for (Projectile projectile : VecManip.incoming(player, RADIUS)) {
            if (!VectorAnalysis.full(VectorAnalysis.analysisOfEntity(player, projectile))) {
                continue;
            }
            Vec3 in = projectile.getDeltaMovement();
            // The projectile's owner is treated as the attacker, and the direction is measured
            // from the projectile's own position.
            Vec3 out = aim(player, data, projectile.getOwner(), projectile.position());
            // The redirect price depends on proficiency and on the turn fraction from 0 to 1. The
            // instabuild flag is passed through for creative players.
            if (DefenseCost.payAddOn(data, ID, DefenseCost.reflectionRedirect(p, turn(in, out)), 0F,
                    player.getAbilities().instabuild)) {
                // The owner is changed before the turn, so the projectile now counts as the
                // player's.
                projectile.setOwner(player);
                // Scaling the unit direction by the incoming length keeps the projectile's speed
                // and changes only its heading.
                VecManip.turn(projectile, out.scale(in.length()));
                data.addProficiency(ID, GAIN);
                EmCasts.play(player, AcademySoundIds.VM_VEC_REFLECTION, 0.5F, 1.2F);
            }
        }
    }

    // ---- skills aimed at a reflecting player ----

    /** Answers a skill aimed at a reflecting player with the way it goes back, paying the redirect. */
    @SubscribeEvent
    public static void answer(SkillReflectEvent event) {
        // Does nothing if another listener has already answered, if the target is not a reflecting
        // server player, or if the caster is aiming at themselves.
        if (event.reflectedBy() != null || !(event.target() instanceof ServerPlayer player) || !active(player)
                || event.caster() == player) {
            return;
        }
        PlayerAbilityData data = VecManip.data(player);
        if (data == null) {
            return;
        }
        // The turn is measured against the line from the caster's eye to the player's eye.
        Vec3 out = aim(player, data, event.caster(), player.getEyePosition());
        // While posting, the redirect costs nothing because reflect charges for the hit itself.
        // Otherwise, an unpaid add-on leaves the event unanswered.
        if (posting || DefenseCost.payAddOn(data, ID, DefenseCost.reflectionRedirect(data.getProficiency(ID),
                turn(player.getEyePosition().subtract(event.caster().getEyePosition()), out)), 0F,
                player.getAbilities().instabuild)) {
            event.setReflection(player, out);
        }
    }

    // ---- hits ----

    /** LOW, like the other guards: the defense cuts the hit before the last stages price it. */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void hurt(AcademyLivingHurtEvent event) {
        PierceHits.hurtStage(event, e -> {
            if (e.getEntity() instanceof ServerPlayer player && active(player)) {
                // The hit's amount is replaced by what reflect leaves after its cut.
                e.setAmount(reflect(player, e.getSource(), e.getAmount()));
            }
        });
    }

    /**
     * Takes the analysed share off a hit and returns it. A skill's hit goes back only as its
     * SkillReflectEvent is answered; a returned hit is never reflected again.
     */
    private static float reflect(ServerPlayer player, DamageSource source, float amount) {
        PlayerAbilityData data = VecManip.data(player);
        // The amount is returned untouched if there is no data, if it is zero, negative or NaN, or
        // if this skill caused the damage.
        if (data == null || !(amount > 0F) || source instanceof SkillDamageSource own && ID.equals(own.skill())) {
            return amount;
        }
        float p = data.getProficiency(ID);
        // Example: 10 damage with full coverage at proficiency 0 gives a cut of 10 × 1 × 0.6 = 6,
        // and a return of 6 × 0.5 = 3, so the player takes 4.
        float cut = amount * VecManip.coverage(player, source) * rate(p);
        // Learning runs before the zero-cut check, so every hit that gets this far is offered to
        // VectorAnalysis, even one with no coverage yet.
        VectorAnalysis.learn(player, source);
        if (!(cut > 0F)) {
            return amount;
        }
        Entity attacker = source.getEntity();
        Vec3 out;
        float back = cut * returned(p);
        double range = RANGE;
        // The event is asked only about skill damage that another server player cast. All other
        // damage is aimed directly.
        if (source instanceof SkillDamageSource skill && attacker instanceof ServerPlayer caster && caster != player) {
            SkillReflectEvent asked;
            // The flag is cleared in finally, so if a listener throws, later answer calls are
            // still charged.
            posting = true;
            try {
                asked = NeoForge.EVENT_BUS.post(new SkillReflectEvent(caster, skill.skill(), player, cut, RANGE));
            } finally {
                posting = false;
            }
            // If the post was cancelled or another player answered it, the whole hit lands and
            // nothing is paid.
            if (asked.isCanceled() || asked.reflectedBy() != player) {
                return amount;
            }
            out = asked.direction();
            // A negative reflectedDamage keeps this class's own return strength. The range comes
            // from the event, which was posted with RANGE.
            back = asked.reflectedDamage() >= 0F ? asked.reflectedDamage() : back;
            range = asked.reflectRange();
        } else {
            out = aim(player, data, attacker, player.getEyePosition());
        }
        boolean creative = player.getAbilities().instabuild;
        // The hit's own price is paid only once a direction is known. If it is not paid, the
        // player takes the full amount.
        if (!DefenseCost.pay(data, ID, DefenseCost.Kind.REFLECTION, p, DefenseCost.priced(player, source, cut), creative)) {
            return amount;
        }
        Vec3 eye = player.getEyePosition();
        // Casts from the eye along out for the range, stopping where blocks end the cast. The
        // return goes to the first entity in MdCasts.along's result that passes target.
        Entity hit = MdCasts.along(player, ID, eye, MdCasts.blockEnd(player, eye, eye.add(out.scale(range))), 0.3)
                .stream().filter(e -> target(player, data, e)).findFirst().orElse(null);
        // The return costs its own tax; unpaid, the hit is still taken off but goes nowhere.
        if (hit instanceof LivingEntity && back > 0F
                && DefenseCost.payAddOn(data, ID, DefenseCost.reflectionStrikeBack(p, back), 0F, creative)) {
            SkillCombat.attack(player, hit, ID, back);
        }
        // Proficiency is gained even when the return finds no one or its add-on goes unpaid.
        data.addProficiency(ID, GAIN);
        EmCasts.play(player, AcademySoundIds.VM_VEC_REFLECTION, 0.6F, 1F);
        // The cut is removed whether or not a return was struck.
        return amount - cut;
    }
}
