package io.github.belleto.reacademycraft.skill;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Light Shield target selection. Scores nearby entities with class priority
 * PROJECTILE > CONTACT > AIMING > ATTACKER > ENEMY, nearest first within a class,
 * filters the caster, owned/allied/dead/irrelevant entities, and applies hysteresis so the
 * selected target does not flicker. Manual mode uses the look direction with pick/release
 * angles. {@link #aim} updates {@code memory} (target, kind, selection tick).
 */
public final class LightShieldTargeting {

    /** Threat class; lower = higher priority. */
    public static final int PROJECTILE = 0;
    public static final int CONTACT = 1;
    public static final int AIMING = 2;
    public static final int ATTACKER = 3;
    public static final int ENEMY = 4;
    public static final int NONE = -1;

    /** Hysteresis: a held target is not replaced by one of the same class within this many ticks. */
    public static final int HOLD_TICKS = 10; // 0.5s @ 20 TPS
    public static final int RECENT_ATTACK_TICKS = 100;
    /** Manual cone: pick angle and release angle (hysteresis). */
    public static final double MANUAL_CONE = 30.0;
    public static final double MANUAL_TIE = 3.0;
    public static final double MANUAL_KEEP = 40.0;
    public static final double MANUAL_SWITCH = 8.0;
    /** Physical contact: overlap, or within this gap of the player's bounding box. */
    public static final double CONTACT_GAP = 1.0;
    /** Projectile intercept: maximum distance of the closest point of approach to the base. */
    public static final double PROJECTILE_MISS = 1.5;

    /** Mutable selection memory used for hysteresis. */
    public static final class Memory {
        @Nullable UUID target;
        int kind = NONE;
        int since;

        public void clear() {
            target = null;
            kind = NONE;
            since = 0;
        }

        @Nullable public UUID target() {
            return target;
        }

        public int kind() {
            return kind;
        }
    }

    private record Candidate(Entity entity, int kind, double score, double angle) {
    }

    private LightShieldTargeting() {
    }

    /**
     * Returns the unit direction toward the selected target. Without a target, returns the
     * look direction in manual mode and null otherwise. Updates {@code memory} for hysteresis.
     */
    @Nullable
    public static Vec3 aim(ServerPlayer player, LightShieldMode mode, Memory memory, int tick) {
        Vec3 base = LightShieldGeometry.base(player.position());
        Vec3 look = LightShieldGeometry.unit(player.getLookAngle(), new Vec3(0, 0, 1));
        Candidate best = null;
        Candidate current = null;
        // The box reaches 14 blocks: 12 blocks of target range plus the 2-block keep margin for
        // the held target.
        AABB box = player.getBoundingBox().inflate(14.0); // covers target range plus keep margin
        for (Entity e : player.level().getEntities(player, box,
                e -> valid(player, e))) {
            double distance = center(e).distanceTo(base);
            boolean isCurrent = e.getUUID().equals(memory.target);
            // The held target keeps 2 extra blocks of range (14 vs 12), so it is not dropped while
            // hovering at the edge.
            if (distance > 12.0 + (isCurrent ? 2 : 0)) {
                continue;
            }
            Candidate c = classify(player, base, look, e, distance, mode);
            if (c == null) {
                continue;
            }
            if (isCurrent) {
                current = c;
            }
            // Look-cone mode never selects a new target outside the pick cone.
            if (mode == LightShieldMode.MANUAL && c.angle > MANUAL_CONE) {
                continue;
            }
            if (best == null || better(mode, c, best)) {
                best = c;
            }
        }
        Candidate chosen = choose(mode, memory, tick, best, current);
        if (chosen == null) {
            memory.clear();
            return mode == LightShieldMode.MANUAL ? look : null;
        }
        // The hold clock restarts only when the entity changes. A class change on the same target
        // keeps its original since tick.
        if (!chosen.entity.getUUID().equals(memory.target)) {
            memory.target = chosen.entity.getUUID();
            memory.since = tick;
        }
        memory.kind = chosen.kind;
        return LightShieldGeometry.unit(center(chosen.entity).subtract(base), look);
    }

    @Nullable
    private static Candidate choose(LightShieldMode mode, Memory memory, int tick,
                                    @Nullable Candidate best, @Nullable Candidate current) {
        if (current == null) {
            return best;
        }
        if (mode == LightShieldMode.MANUAL) {
            // Release only past the wide keep cone; switch to a different entity only past the
            // switch-improvement margin.
            if (current.angle > MANUAL_KEEP) {
                // Best may be null here. Then memory is cleared and the plain look direction is
                // returned.
                return best;
            }
            if (best != null && best.entity != current.entity
                    && best.angle < current.angle - MANUAL_SWITCH) {
                return best;
            }
            return current;
        }
        if (best == null || best.entity == current.entity) {
            return current;
        }
        // A higher-priority class always preempts.
        if (best.kind < current.kind) {
            return best;
        }
        if (best.kind > current.kind) {
            return current;
        }
        // Same class: the held target sticks until the hold window elapses,
        // then only a clearly better candidate displaces it.
        if (tick - memory.since < HOLD_TICKS) {
            return current;
        }
        // Projectile scores are ticks to closest approach, so the rival must arrive more than 5
        // ticks sooner. Other scores are distances, so the rival must be 40% closer. For example,
        // against a target at 10 blocks it must be under 6.
        boolean clearly = best.kind == PROJECTILE
                ? best.score < current.score - 5.0
                : best.score < current.score * 0.6;
        return clearly ? best : current;
    }

    private static boolean better(LightShieldMode mode, Candidate a, Candidate b) {
        if (mode == LightShieldMode.MANUAL) {
            // Angles within 3° of each other count as a tie.
            if (Math.abs(a.angle - b.angle) > MANUAL_TIE) {
                return a.angle < b.angle;
            }
            // Angular tie: score decides.
            return a.score < b.score;
        }
        // Automatic modes rank by class first, then by score (time or distance).
        return a.kind != b.kind ? a.kind < b.kind : a.score < b.score;
    }

    /** Threat classification by priority; null = irrelevant candidate. */
    @Nullable
    private static Candidate classify(ServerPlayer player, Vec3 base, Vec3 look, Entity e,
                                      double distance, LightShieldMode mode) {
        double angle = LightShieldGeometry.degrees(look,
                LightShieldGeometry.unit(center(e).subtract(base), look));
        if (e instanceof Projectile) {
            Vec3 v = e.getDeltaMovement();
            double speed2 = v.lengthSqr();
            // Projectiles slower than 0.05 blocks per tick (0.05² = 0.0025) are ignored as
            // stationary.
            if (speed2 < 0.0025) {
                return null;
            }
            Vec3 toward = base.subtract(e.position());
            double along = v.dot(toward);
            if (along <= 0) {
                return null; // flying away
            }
            // This is the time in ticks of closest approach at constant velocity. For example,
            // toward = (6,0,0) and v = (1.5,0,0) give along 9, speed2 2.25 and time 4, with a miss
            // distance of 0.
            double time = along / speed2;
            // The miss distance uses the projectile's position, not its box center, measured
            // against the base.
            if (toward.subtract(v.scale(time)).length() > PROJECTILE_MISS) {
                return null; // passes too far from the base
            }
            return new Candidate(e, PROJECTILE, time, angle); // sooner = more urgent
        }
        if (e instanceof LivingEntity living) {
            boolean attacker = recentAttacker(player, living);
            boolean aiming = e instanceof Mob mob && mob.getTarget() == player;
            // Players never qualify as Enemy by type. A player is targeted only as an attacker or
            // through the aiming check.
            boolean enemy = attacker || aiming || e instanceof Enemy && !(e instanceof Player);
            if (!enemy) {
                return null; // neutral / passive entities are never targeted
            }
            // Contact outranks aiming and attacking, so an adjacent hostile is always classed
            // CONTACT.
            if (player.getBoundingBox().inflate(CONTACT_GAP).intersects(e.getBoundingBox())) {
                return new Candidate(e, CONTACT, distance, angle);
            }
            if (aiming) {
                return new Candidate(e, AIMING, distance, angle);
            }
            if (attacker) {
                return new Candidate(e, ATTACKER, distance, angle);
            }
            // Hostiles that neither aim at nor recently hit the caster are only targeted in manual
            // mode.
            return mode == LightShieldMode.MANUAL
                    ? new Candidate(e, ENEMY, distance, angle) : null;
        }
        return null;
    }

    private static boolean recentAttacker(ServerPlayer player, LivingEntity e) {
        // The attack is recent if it was within 100 ticks, which is 5 s at 20 TPS.
        return player.getLastHurtByMob() == e
                && player.tickCount - player.getLastHurtByMobTimestamp() < RECENT_ATTACK_TICKS;
    }

    /**
     * Candidate filters: never the caster, dead/spectator entities, pickups, armor stands,
     * own projectiles, own pets or allies.
     */
    public static boolean valid(ServerPlayer player, Entity e) {
        if (e == player || !e.isAlive() || e.isSpectator() || e instanceof ItemEntity
                || e instanceof ExperienceOrb || e instanceof ArmorStand) {
            return false;
        }
        if (e instanceof Projectile projectile && projectile.getOwner() == player) {
            return false; // own projectiles are not threats
        }
        if (e instanceof OwnableEntity owned && owned.getOwnerReference() != null
                && player.getUUID().equals(owned.getOwnerReference().getUUID())) {
            return false;
        }
        return !e.isAlliedTo(player);
    }

    public static Vec3 center(Entity e) {
        return e.getBoundingBox().getCenter();
    }
}
