package io.github.belleto.reacademycraft.skill;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Server-side classification of one living Electron Missile candidate. */
public final class ElectronMissileTargeting {

    /**
     * Semi-auto cone: 20° on each side of the caster's look direction, including the boundary.
     */
    public static final double SEMI_CONE_DEGREES = 20.0D;

    private ElectronMissileTargeting() {}

    /**
     * Armor stands, dead, spectating and non-living entities are not valid Electron Missile targets.
     */
    @Nullable
    public static ElectronMissileTargetKind classify(ServerPlayer caster, Entity entity) {
        if (!(entity instanceof LivingEntity) || entity instanceof ArmorStand
                || !entity.isAlive() || entity.isSpectator()) return null;
        // Players are checked first, so an allied player is still PLAYER rather than FRIENDLY.
        if (entity instanceof Player) return ElectronMissileTargetKind.PLAYER;
        if (ally(caster, entity)) return ElectronMissileTargetKind.FRIENDLY;
        // A mob currently targeting the caster is HOSTILE even if it is neutral, which is why this
        // comes before the NeutralMob check. Allies come earlier, so a pet attacking the caster
        // stays FRIENDLY.
        if (entity instanceof Mob mob && mob.getTarget() == caster) return ElectronMissileTargetKind.HOSTILE;
        if (entity instanceof NeutralMob) return ElectronMissileTargetKind.NEUTRAL;
        if (entity instanceof Enemy) return ElectronMissileTargetKind.HOSTILE;
        // Any other living entity that is neither neutral nor an enemy counts as FRIENDLY.
        return ElectronMissileTargetKind.FRIENDLY;
    }

    /** Vanilla alliance, or a pet owned by the caster or by an ally of the caster. */
    public static boolean ally(ServerPlayer caster, Entity entity) {
        if (caster.isAlliedTo(entity)) return true;
        if (entity instanceof OwnableEntity owned && owned.getOwnerReference() != null) {
            // The UUID match works even when the owner entity is not loaded. The alliance check
            // below needs the loaded owner.
            if (caster.getUUID().equals(owned.getOwnerReference().getUUID())) return true;
            LivingEntity owner = owned.getOwner();
            return owner != null && caster.isAlliedTo(owner);
        }
        return false;
    }

    /** The caster itself is never a target; otherwise the kind must be enabled and attack permitted. */
    public static boolean allowed(ServerPlayer caster, PlayerAbilityData data, Entity entity) {
        if (entity == caster) return false;
        ElectronMissileTargetKind kind = classify(caster, entity);
        return kind != null && data.electronMissileTargets(kind)
                && SkillCombat.mayAttack(caster, entity, ElectronMissile.ID);
    }

    /** Angle in degrees between the caster's look direction and the direction to the entity's center. */
    public static double angle(ServerPlayer caster, Entity entity) {
        Vec3 delta = entity.getBoundingBox().getCenter().subtract(caster.getEyePosition());
        double distance = delta.length();
        // An entity centred on the eye counts as dead ahead, which avoids dividing by zero.
        if (distance < 1.0e-6D) return 0.0D;
        // Rounding can push the dot product slightly past ±1, where acos would return NaN.
        double cosine = Math.max(-1.0D, Math.min(1.0D, delta.scale(1.0D / distance).dot(
                caster.getLookAngle().normalize())));
        return Math.toDegrees(Math.acos(cosine));
    }

    /**
     * Normal selection is the nearest allowed entity; semi-auto prefers an entity inside the cone by
     * smallest angle, then distance, and falls back to the nearest one. Exact ties keep the first
     * entity in the supplied order.
     */
    @Nullable
    public static Entity choose(ServerPlayer caster, PlayerAbilityData data, List<Entity> candidates) {
        Entity nearest = null;
        Entity semi = null;
        double nearestDistance = Double.MAX_VALUE;
        double bestAngle = Double.MAX_VALUE;
        double bestDistance = Double.MAX_VALUE;
        boolean semiAuto = data.getElectronMissileAimMode() == ElectronMissileAimMode.SEMI;
        for (Entity entity : candidates) {
            if (!allowed(caster, data, entity)) continue;
            // Squared distance is enough because it is only compared, never used as a length.
            double distance = entity.distanceToSqr(caster);
            if (distance < nearestDistance) { nearestDistance = distance; nearest = entity; }
            if (!semiAuto) continue;
            double entityAngle = angle(caster, entity);
            // Angles within 1e-9 count as equal, and then the closer one wins. For example, 10° at
            // 25 beats 10° at 36. Strict comparisons keep the earlier entity on exact ties.
            if (entityAngle <= SEMI_CONE_DEGREES
                    && (entityAngle < bestAngle - 1.0e-9D
                    || (Math.abs(entityAngle - bestAngle) <= 1.0e-9D
                    && distance < bestDistance))) {
                bestAngle = entityAngle;
                bestDistance = distance;
                semi = entity;
            }
        }
        // Normal mode always gets the nearest entity. Semi-auto falls back to it when nothing lies
        // inside the cone.
        return semi != null ? semi : nearest;
    }
}
