/*
 * Runs the Railgun as a held session per player UUID. start checks the slot, the refusals and the
 * CP, then records the session; tick advances it once per tick and fires when it reaches
 * CHARGE_TICKS; release or a failed hold check drops it with no cost. fire pays and sets the
 * cooldown, then bores along the look line to find where the shot stops. It then hurts the
 * entities along that shortened line in turn, and a reflect event can cut the line and send a shot
 * back.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.ability.SafetyService;
import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.event.SkillReflectEvent;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.RailgunHandEffect;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;

/**
 * Railgun: pressing flips a coin; held until the coin comes down ({@link #CHARGE_TICKS}), it is shot
 * along the look line. The shot bores through blocks up to a hardness, hurts every target along it
 * and can be reflected ({@link SkillReflectEvent}, {@link RangedRay#RAILGUN}). Letting go early catches
 * the coin and costs nothing.
 */
public final class Railgun {
    public static final Identifier ID = RailgunAttack.ID;
    /** Ticks the coin is in the air. */
    public static final int CHARGE_TICKS = 20;
    /** Proficiency per shot that hurt anything. */
    public static final float GAIN = 0.006F;

    /**
     * Live charges by player UUID; every path that ends a charge removes the entry.
     */
    private static final Map<UUID, EmCasts.Held> ACTIVE = EmCasts.sessions();

    private Railgun() {
    }

    /** Reach (30 → 50 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(30, 50, p);
    }

    /** Damage to each target (24 → 48). */
    public static float damage(float p) {
        return ArcGen.lerp(24, 48, p);
    }

    /** Hardest block the shot bores through (5 → 20). */
    public static float hardness(float p) {
        return ArcGen.lerp(5, 20, p);
    }

    /** Most blocks one shot bores through (8 → 24). */
    public static int blocks(float p) {
        return Math.round(ArcGen.lerp(8, 24, p));
    }

    public static float cp(float p) {
        return ArcGen.lerp(340, 220, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(60, 40, p);
    }

    /** Cooldown in ticks (100 → 50). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(100, 50, p));
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        // Pressing again while charging only renews the session; it does not flip a second coin.
        if (ACTIVE.containsKey(player.getUUID())) {
            EmCasts.renew(ACTIVE, player, slot);
            return "";
        }
        String refusal = EmCasts.refusal(player, data, ID, MdCasts.slotHolds(data, ID, slot), false);
        if (!refusal.isEmpty()) return refusal;
        // The shot is paid when it fires; here it is only checked.
        float cost = cp(data.getProficiency(ID));
        boolean creative = EmCasts.creative(player);
        // Parsed as (not creative and short of CP) or safetyPermits refuses, so the safetyPermits
        // test applies even in creative. The real charge happens later in fire and can still fail
        // there.
        if (!creative && data.getCp() < PlayerAbilityData.skillCp(ID, cost) || !data.safetyPermits(ID, cost, creative)) {
            return "academy.cast.cp";
        }
        ACTIVE.put(player.getUUID(), new EmCasts.Held(player, data, slot));
        EmCasts.play(player, AcademySoundIds.ENTITY_FLIPCOIN, 1.0F, 1.0F);
        RailgunHandEffect.send(player, true);
        return "";
    }

    public static void renew(ServerPlayer player, int slot) {
        EmCasts.renew(ACTIVE, player, slot);
    }

    /** Let go before the coin came down: it is caught and nothing fires. */
    public static void release(ServerPlayer player, int slot) {
        EmCasts.Held session = ACTIVE.get(player.getUUID());
        // A release from a slot other than the one that started the charge is ignored.
        if (session != null && session.slot == slot) stop(player);
    }

    public static void stop(ServerPlayer player) {
        ACTIVE.remove(player.getUUID());
    }

    static void tick(ServerPlayer player) {
        EmCasts.Held session = ACTIVE.get(player.getUUID());
        if (session == null) return;
        PlayerAbilityData data = EmCasts.data(player);
        // When the hold check fails, the charge ends with nothing paid, the same as an early
        // release.
        if (!EmCasts.holds(player, data, ID, session)) {
            stop(player);
            return;
        }
        if (++session.age >= CHARGE_TICKS) {
            // The session is removed before firing, so fire runs once per charge and a new press
            // during it starts a fresh charge.
            stop(player);
            fire(player, data);
        }
    }

    private static void fire(ServerPlayer player, PlayerAbilityData data) {
        float p = data.getProficiency(ID);
        // An overload lock or a failed payment makes the shot fizzle: the coin is gone, but no
        // cooldown is set and nothing is hit.
        if (data.isOverloadLocked() || !data.consume(ID, cp(p), overload(p), EmCasts.creative(player))) return;
        data.setCooldown(ID, cooldown(p));
        Vec3 eye = player.getEyePosition();
        // Boring runs first, so entities are only gathered up to the point where the shot stopped
        // in the blocks.
        Vec3 end = bore(player, eye, eye.add(player.getLookAngle().scale(range(p))), p);
        int hits = 0;
        // Each target may be reflected before it is attacked; a reflected or cancelled target is
        // not damaged, and the loop breaks.
        for (Entity target : MdCasts.along(player, ID, eye, end, RangedRay.RAILGUN.entityRadius())) {
            SkillReflectEvent reflect = NeoForge.EVENT_BUS.post(new SkillReflectEvent(player, ID, target, damage(p),
                    RangedRay.RAILGUN.reflectRange()));
            if (reflect.isCanceled() || reflect.reflectedBy() != null && reflect.direction() != null) {
                // Stopped or turned back here: nothing behind this target is hit.
                end = target.getBoundingBox().getCenter();
                if (!reflect.isCanceled()) reflected(reflect);
                break;
            }
            if (SkillCombat.attack(player, target, ID, damage(p))) hits++;
        }
        if (hits > 0) data.addProficiency(ID, GAIN);
        // The beam runs from the caster's hand to the final end point: the block stop, the far
        // end, or the center of the reflecting target.
        MdCasts.ray(player, 0, BeamStyle.RAILGUN, EmCasts.hand(player), end);
        EmCasts.play(player, AcademySoundIds.EM_RAILGUN, 1.5F, 1.0F);
        AbilitySyncEvents.sync(player, true);
    }

    /**
     * Bores along {@code from → to}: blocks up to the hardness are broken where the block gates allow
     * (at most {@link #blocks}), the first other solid block ends the shot. Returns the end point.
     */
    private static Vec3 bore(ServerPlayer player, Vec3 from, Vec3 to, float p) {
        ServerLevel level = player.level();
        // Samples the line every quarter block; a 30-block range gives 120 samples, and the
        // truncating cast drops any last partial step.
        Vec3 step = to.subtract(from).normalize().scale(0.25);
        int steps = (int) (from.distanceTo(to) / 0.25);
        int broken = 0;
        Set<BlockPos> seen = new HashSet<>();
        Vec3 at = from;
        for (int i = 0; i < steps; i++, at = at.add(step)) {
            BlockPos pos = BlockPos.containing(at);
            // Several samples fall inside one block, so each position is judged only once.
            if (!seen.add(pos)) continue;
            BlockState state = level.getBlockState(pos);
            if (state.getCollisionShape(level, pos).isEmpty()) continue;
            float speed = state.getDestroySpeed(level, pos);
            // Checks run cheapest first: breakBlock is only called for a block with a non-negative
            // destroy speed, at most the hardness, and under the count limit. A refusal from
            // breakBlock stops the shot just like a hard block does.
            if (speed < 0 || speed > hardness(p) || broken >= blocks(p)
                    || !SafetyService.breakBlock(SkillCombat.actor(player), pos, RegistryViews.id(ID), false)) {
                // The shot ends at the sample point inside the stopping block, not at its face.
                return at;
            }
            broken++;
        }
        return to;
    }

    /** The reflected shot: from the reflector along the published direction, into the first target. */
    private static void reflected(SkillReflectEvent reflect) {
        ServerPlayer by = reflect.reflectedBy();
        Vec3 from = reflect.target().getBoundingBox().getCenter();
        // The reflected shot reaches reflectRange from the target's center, is cut short by
        // blocks, and hits only the first entity on it.
        Vec3 end = MdCasts.blockEnd(by, from, from.add(reflect.direction().scale(RangedRay.RAILGUN.reflectRange())));
        Entity hit = MdCasts.first(by, ID, from, end);
        if (hit != null) {
            end = hit.getBoundingBox().getCenter();
            // A negative reflectedDamage falls back to the RAILGUN ray's default reflect damage.
            SkillCombat.attack(by, hit, ID, reflect.reflectedDamage() >= 0 ? reflect.reflectedDamage()
                    : RangedRay.RAILGUN.reflectDamage());
        }
        MdCasts.ray(by, 0, BeamStyle.RAILGUN, from, end);
    }
}
