package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.event.AcademyLivingHurtEvent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;

/**
 * While Jet Engine is defending, melee and direct projectile damage whose direct entity lies
 * inside the player's forward cone is reduced by {@link #rate(float)} ({@code lerp(0.1, 0.2, E)}).
 *
 * <p>The cone is tested in the player's look frame: a unit direction {@code d} is inside when it
 * points ahead and {@code |d·side| + |d·up| <= SPREAD * (d·forward)}.
 */
@EventBusSubscriber(modid = "academy")
public final class JetFrontDefense {

    /** Height above the player's feet used as the apex of the cone. */
    public static final double CHEST = 1.1;

    /** Cone slope: lateral offset allowed per unit of forward distance. */
    public static final double SPREAD = 1.5;

    private JetFrontDefense() {}

    /**
     * Half-angles of the cone: along the side/up axes ({@code atan(SPREAD)}) and along the
     * diagonals ({@code atan(SPREAD / sqrt 2)}).
     */
    public static final double VERTEX_DEGREES = Math.toDegrees(Math.atan(SPREAD));
    public static final double EDGE_DEGREES   = Math.toDegrees(Math.atan(SPREAD / Math.sqrt(2.0)));

    /** The reduction rate. */
    public static float rate(float exp) {
        return ArcGen.lerp(0.1F, 0.2F, exp);
    }

    /**
     * Whether the source can be defended: it needs a direct entity, must not be an explosion,
     * must not bypass invulnerability and must not be a skill damage source; then mob and player
     * attacks and projectile hits are covered.
     */
    public static boolean covered(DamageSource source) {
        if (source.getDirectEntity() == null || source.is(DamageTypeTags.IS_EXPLOSION)
                || source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        // Skill damage is excluded even when it arrives as a projectile.
        if (source instanceof SkillDamageSource) return false;
        return source.is(DamageTypes.MOB_ATTACK) || source.is(DamageTypes.PLAYER_ATTACK)
                || source.is(DamageTypes.MOB_ATTACK_NO_AGGRO)
                || source.getDirectEntity() instanceof Projectile;
    }

    /**
     * Basis of the look frame: the look axis, the horizontal side axis (-cos yaw, 0, -sin yaw)
     * and up = look x side.
     */
    private static Vec3[] frame(ServerPlayer player) {
        Vec3 look = player.getLookAngle().normalize();
        float yaw = player.getYRot() * Mth.DEG_TO_RAD;
        // This axis is horizontal and perpendicular to the look vector at any pitch, so the frame
        // stays orthonormal even when looking straight up or down.
        Vec3 left = new Vec3(-Mth.cos(yaw), 0.0, -Mth.sin(yaw));
        Vec3 up   = look.cross(left).normalize();
        return new Vec3[]{ look, left, up };
    }

    /** Whether {@code point} is inside the player's forward cone (look direction). */
    public static boolean inFront(ServerPlayer player, Vec3 point) {
        Vec3 origin = player.position().add(0, CHEST, 0);
        Vec3 toPoint = point.subtract(origin);
        double len = toPoint.length();
        // No usable direction for a zero or non-finite distance.
        if (len <= 0 || !Double.isFinite(len)) return false;
        toPoint = toPoint.scale(1.0 / len);
        Vec3[] frame = frame(player);
        double forward = toPoint.dot(frame[0]);
        if (forward <= 0) return false;
        // The cone has a diamond cross-section, not a circle. A direction straight to the side
        // passes up to atan(1.5), about 56°, off the look axis, and a diagonal one only up to
        // atan(1.5/√2), about 47°. The 1e-9 keeps directions exactly on the boundary inside.
        return Math.abs(toPoint.dot(frame[1])) + Math.abs(toPoint.dot(frame[2]))
                <= SPREAD * forward + 1e-9;
    }

    /**
     * Returns the damage left after the front defense. The cut applies only while Jet Engine is
     * defending, the source is covered, its direct entity is inside the cone, the ability data is
     * usable and the defense cost is paid; otherwise the amount is returned unchanged.
     */
    public static float mitigate(ServerPlayer player, DamageSource source, float amount) {
        if (amount <= 0 || (!JetEngine.defending(player) || !covered(source))) return amount;
        // The test uses the direct entity's box centre, which for a projectile is the projectile,
        // not its shooter. covered() already ensured the direct entity is non-null.
        if (!inFront(player, source.getDirectEntity().getBoundingBox().getCenter())) return amount;

        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        if (data == null || data.isReadOnly() || data.isInterfering()
                || data.isOverloadLocked()) return amount;
        float sessionExp = JetEngine.sessionExp(player);
        // With E = 0.5 the rate is 0.15, so 10 damage gives a cut of 1.5 and 8.5 is returned.
        float cut = amount * rate(sessionExp);
        // The cost is priced from the cut, not the full amount. If payment fails, the damage
        // passes through unreduced.
        if (!DefenseCost.pay(data, JetEngine.ID, DefenseCost.Kind.JET_FRONT,
                sessionExp, DefenseCost.priced(player, cut),
                player.getAbilities().instabuild)) return amount;
        return amount - cut;
    }

    /** Reduces hurt damage for players defending with Jet Engine. */
    @SubscribeEvent(priority = EventPriority.LOW, receiveCanceled = true)
    public static void frontHurt(AcademyLivingHurtEvent event) {
        PierceHits.hurtStage(event, JetFrontDefense::frontHurtBody);
    }

    private static void frontHurtBody(AcademyLivingHurtEvent event) {
        // The subscriber also receives canceled events, so they are dropped here.
        if (!(event.getEntity() instanceof ServerPlayer player) || event.isCanceled()) return;
        if (SkillDamageSource.bypassesReDefenses(event.getSource())) return;
        float before = event.getAmount();
        float after = mitigate(player, event.getSource(), before);
        if (after != before) event.setAmount(after);
    }
}
