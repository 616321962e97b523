package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.DarkWingAction;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * Dark Matter Air Cannon.
 *
 * <h2>Cast</h2>
 * After a {@link #WINDUP}-tick windup the origin and axis are fixed at the
 * caster's eyes and look direction. For {@link #RELEASE} ticks a conic wave
 * then strikes every attackable living entity within range and in line of
 * sight: up to 15° off the axis four hits per tick, up to 30° three, up to 45°
 * two, beyond that none. Hits are tallied and settled once at the end as a
 * single attack per target, followed by knockback away from the origin.
 *
 * <h2>Cost / proficiency / continuation</h2>
 * CP and Overload are paid up front; all values interpolate linearly with
 * proficiency. A ray or stab can be queued during the cast and is started
 * once the wave is spent.
 */
@EventBusSubscriber(modid = "academy")
public final class DarkMatterAirCannon {
    public static final Identifier ID = DarkMatter.AIR_CANNON;

    /** Ticks from the start of the cast before the wave fires. */
    public static final int WINDUP = 4;
    /** Ticks over which the wave strikes. */
    public static final int RELEASE = 4;
    /** Fixed proficiency bonus per struck target, and its cap per shot. */
    public static final float GAIN_PER_TARGET = 0.002f;
    public static final float GAIN_MAX = 0.006f;

    /**
     * At most one cast per player. While an entry exists, start() refuses with the cooldown key,
     * and DarkMatterRay.toggle() refuses as well.
     */
    private static final Map<UUID, Session> ACTIVE = new HashMap<>();

    private DarkMatterAirCannon() {
    }

    private static PlayerAbilityData data(ServerPlayer p) {
        return AbilityCapabilities.of(p).orElse(null);
    }

    // ---- curves ---------------

    /** Wave reach (8 → 16 blocks). */
    public static double range(float proficiency) {
        return ArcGen.lerp(8, 16, proficiency);
    }

    /** Total damage the wave can deliver to one target (10 → 20). */
    public static float totalDamage(float proficiency) {
        return ArcGen.lerp(10, 20, proficiency);
    }

    public static float cp(float proficiency) {
        return ArcGen.lerp(240, 120, proficiency);
    }

    public static float overload(float proficiency) {
        return ArcGen.lerp(24, 12, proficiency);
    }

    /** Cooldown in ticks (80 → 40). */
    public static int cooldown(float proficiency) {
        // Example: proficiency 0.5 gives 60 ticks.
        return Math.round(ArcGen.lerp(80, 40, proficiency));
    }

    /** Knockback speed (blocks/s) pushing targets away from the origin. */
    public static double knockback(float proficiency) {
        return ArcGen.lerp(12, 24, proficiency);
    }

    /**
     * Bounds are inclusive: exactly 15° still gets 4 hits and exactly 45° gets 2. Zero makes
     * wave() skip the target without creating a tally.
     */
    public static int hitsPerTick(double degrees) {
        if (degrees <= 15.0) {
            return 4;
        }
        return degrees <= 30.0 ? 3 : degrees <= 45.0 ? 2 : 0;
    }

    // ---- session --------------------------------------------------------

    private static final class Tally {
        float damage;
        int hits;
    }

    private static final class Session {
        final Level level;
        /** Proficiency fixed at cast time — the whole cast interpolates along
         * this one value. */
        final float proficiency;
        int age;
        Vec3 origin;
        Vec3 axis;
        /**
         * Insertion order, so settle() attacks targets in the order the wave first reached them.
         */
        final Map<LivingEntity, Tally> tallies = new LinkedHashMap<>();
        /** Queued next shot, started when this one finishes. */
        Identifier next;
        int nextSlot;

        Session(ServerPlayer player, float proficiency) {
            this.level = player.level();
            this.proficiency = proficiency;
        }
    }

    public static boolean active(ServerPlayer player) {
        return ACTIVE.containsKey(player.getUUID());
    }

    /** Casts from a hotbar slot. Returns a rejection message key, or "" on
     * success. */
    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // The slot must hold this skill in the current preset, and the
        // player must have the Dark Matter category and have learned it.
        if (slot < 0 || slot >= 4
                || !ID.equals(data.getSlot(data.getCurrentPreset(), slot))
                || !player.isAlive() || data.isReadOnly()
                || !DarkMatter.CATEGORY.equals(data.getAbility()) || !data.hasLearned(ID)) {
            return "academy.cast.unlearned";
        }
        if (!data.isActive()) {
            return "academy.cast.inactive";
        }
        if (data.isOverloadLocked()) {
            return "academy.cast.overload";
        }
        if (data.isInterfering()) {
            return "academy.cast.interfered";
        }
        if (data.getCooldown(ID) > 0 || ACTIVE.containsKey(player.getUUID())) {
            return "academy.cast.cooldown";
        }
        float proficiency = data.getProficiency(ID);
        // Costs are paid before any state changes. On failure, no cooldown or session is set.
        if (!data.consume(ID, cp(proficiency), overload(proficiency), player.getAbilities().instabuild)) {
            return "academy.cast.cp";
        }
        // A running ray or stab yields to the cast.
        DarkMatterRay.stop(player);
        WhiteWingStab.stop(player);
        // The cooldown is set when the cast starts, so the 8 windup and release ticks run inside
        // it.
        data.setCooldown(ID, cooldown(proficiency));
        ACTIVE.put(player.getUUID(), new Session(player, proficiency));
        DarkWingAction.send(player, 3, 0, (float) range(proficiency));
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    /** Queues the next shot for this one's end. Returns a rejection message
     * key, or "" on success. */
    public static String queueNext(ServerPlayer player, PlayerAbilityData data, Identifier skill, int slot, float cost) {
        Session session = ACTIVE.get(player.getUUID());
        if (session == null) {
            return "academy.cast.cooldown";
        }
        // Pressing the queued ray's own hotkey revokes it (toggle semantics)
        // instead of queueing it again.
        if (DarkMatter.RAY.equals(skill) && skill.equals(session.next)) {
            session.next = null;
            return "";
        }
        if (slot < 0 || slot >= 4 || !skill.equals(data.getSlot(data.getCurrentPreset(), slot))
                || data.isReadOnly() || !data.hasLearned(skill)) {
            return "academy.cast.unlearned";
        }
        if (!data.isActive()) {
            return "academy.cast.inactive";
        }
        if (data.isOverloadLocked()) {
            return "academy.cast.overload";
        }
        if (data.isInterfering()) {
            return "academy.cast.interfered";
        }
        if (data.getCooldown(skill) > 0) {
            return "academy.cast.cooldown";
        }
        // The queued cast's activation gate is checked now and again when
        // the chained cast actually starts.
        boolean creative = player.getAbilities().instabuild;
        // This only checks the cost and does not pay it; the chained start pays its own cost.
        // Creative skips the CP check but not safetyPermits.
        if ((!creative && data.getCp() < cost) || !data.safetyPermits(skill, cost, creative)) {
            return "academy.cast.cp";
        }
        // Only one cast can be queued. A later queue overwrites the earlier skill and slot.
        session.next = skill;
        session.nextSlot = slot;
        return "";
    }

    public static Identifier queued(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        return session == null ? null : session.next;
    }

    /** Drops the queued cast if it still matches the given skill and slot. */
    public static void dropQueued(ServerPlayer player, Identifier skill, int slot) {
        Session session = ACTIVE.get(player.getUUID());
        // Both skill and slot must match, so a release from another slot cannot clear a newer
        // queue.
        if (session != null && skill.equals(session.next) && session.nextSlot == slot) {
            session.next = null;
        }
    }

    /** Starts the queued cast once the wave is spent, through the same
     * guards and costs as a user-driven start. */
    private static void startNext(ServerPlayer player, PlayerAbilityData data, Session session) {
        // This is called after the session has left ACTIVE, so the ray's check against an active
        // cannon passes.
        if (session.next == null || !player.isAlive()) {
            return;
        }
        // Queued skills other than ray and stab are dropped silently.
        if (DarkMatter.RAY.equals(session.next)) {
            // toggle() on a live ray would release it, so an already held ray is kept.
            if (!DarkMatterRay.active(player)) {
                DarkMatterRay.toggle(player, data, session.nextSlot);
            }
        } else if (DarkMatter.STAB.equals(session.next)) {
            WhiteWingStab.start(player, data, session.nextSlot);
        }
    }

    /** Ends the cast early, settling what the wave has gathered so far if the
     * player is still alive in the same level. */
    public static void stop(ServerPlayer player) {
        // Removed first, so later ticks find nothing. A stop during windup has empty tallies, so
        // nothing is settled. The queued cast is never started from here.
        Session session = ACTIVE.remove(player.getUUID());
        if (session != null && player.isAlive() && session.level == player.level()) {
            settle(player, session);
        }
    }

    private static void tick(ServerPlayer player) {
        Session session = ACTIVE.get(player.getUUID());
        if (session == null) {
            return;
        }
        PlayerAbilityData data = data(player);
        if (!player.isAlive() || data == null || session.level != player.level()) {
            // Died or changed level with the wave in flight: drop it without
            // settling or starting the queued cast.
            ACTIVE.remove(player.getUUID());
            return;
        }
        // Timeline: ages 0–3 are windup. At age 4 the origin and axis freeze. The wave runs on
        // ages 4–7, and the tick that increments age to 8 also settles.
        if (session.age == WINDUP) {
            session.origin = player.getEyePosition();
            session.axis = player.getLookAngle();
        }
        if (session.age >= WINDUP) {
            wave(player, session);
        }
        session.age++;
        if (session.age >= WINDUP + RELEASE) {
            // The wave is spent: settle it and start the queued cast.
            ACTIVE.remove(player.getUUID());
            settle(player, session);
            startNext(player, data, session);
        }
    }

    /** One tick of the wave: tallies hits on every target in the cone. */
    private static void wave(ServerPlayer player, Session session) {
        double range = range(session.proficiency);
        // Four wave ticks of up to four hits each share the total damage.
        float each = totalDamage(session.proficiency) / 16.0f;
        // The search box is a cube around the origin; the spherical range test follows below.
        for (Entity candidate : player.level().getEntities(player,
                new AABB(session.origin, session.origin).inflate(range),
                e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                        && SkillCombat.mayAttack(player, e, ID))) {
            LivingEntity target = (LivingEntity) candidate;
            Vec3 center = target.getBoundingBox().getCenter();
            Vec3 to = center.subtract(session.origin);
            double distance = to.length();
            // Distance is measured to the box centre, with half the width as slack. A near-zero
            // vector has no direction, so that target is skipped.
            if (distance > range + target.getBbWidth() / 2 || distance < 1.0e-4) {
                continue;
            }
            // Rounding can push the dot product past ±1, where acos returns NaN; the clamp
            // prevents that.
            double degrees = Math.toDegrees(Math.acos(Math.max(-1.0,
                    Math.min(1.0, to.normalize().dot(session.axis)))));
            int hits = hitsPerTick(degrees);
            if (hits == 0) {
                continue;
            }
            // Targets behind blocks are not hit.
            if (player.level().clip(new ClipContext(session.origin, center,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() != HitResult.Type.MISS) {
                continue;
            }
            Tally tally = session.tallies.computeIfAbsent(target, t -> new Tally());
            for (int i = 0; i < hits; i++) {
                tally.hits++;
                tally.damage += each;
            }
        }
    }

    /** Applies the tallied damage and knockback, then awards proficiency. */
    private static void settle(ServerPlayer player, Session session) {
        PlayerAbilityData data = data(player);
        float gain = 0.0f;
        // Divided by 20 to give a per-tick velocity: 12 blocks/s adds 0.6 per tick.
        double push = knockback(session.proficiency) / 20.0;
        for (Map.Entry<LivingEntity, Tally> entry : session.tallies.entrySet()) {
            LivingEntity target = entry.getKey();
            // Targets that died during the wave get neither damage nor knockback.
            if (!target.isAlive()) {
                continue;
            }
            // Each target takes its tallied damage as a single contact attack.
            boolean hurt = entry.getValue().damage > 0
                    && SkillCombat.attackContact(player, target, ID, entry.getValue().damage);
            // Only targets the attack actually hurt count toward gain. Knockback is applied either
            // way.
            if (hurt && gain < GAIN_MAX) {
                gain += GAIN_PER_TARGET;
            }
            Vec3 away = target.getBoundingBox().getCenter()
                    .subtract(session.origin == null ? player.getEyePosition() : session.origin);
            if (away.lengthSqr() > 1.0e-6) {
                // Resistance is clamped to [0,1]: a value of 1 cancels the push and 0.5 halves it.
                double resist = 1.0 - Math.max(0.0, Math.min(1.0, target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE)));
                target.setDeltaMovement(target.getDeltaMovement().add(away.normalize().scale(push * resist)));
                // Marks the entity so the changed velocity is sent to clients.
                target.hurtMarked = true;
            }
        }
        // No gain is awarded if the skill was unlearned during the cast.
        if (data != null && gain > 0 && data.hasLearned(ID)) {
            data.addProficiency(ID, gain);
        }
    }

    /** Test accessor: advance one tick exactly as {@link #playerTick} does. */
    public static void tickForTest(ServerPlayer player) {
        tick(player);
    }

    @SubscribeEvent
    public static void playerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            tick(player);
        }
    }

    @SubscribeEvent
    public static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout, dimension change, respawn and server stop all drop the session without settling
        // it or starting the queued cast.
        ACTIVE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void dimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        ACTIVE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void clone(PlayerEvent.Clone event) {
        ACTIVE.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void stopped(ServerStoppedEvent event) {
        ACTIVE.clear();
    }
}
