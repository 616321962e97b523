/*
 * Runs Groundshock through a VecManip session. start opens a held session priced at the current CP
 * cost, renew keeps it alive, release takes it and fires the shock, and cancel or stop drop it.
 * The release walks forward from the ground under the feet one block per step. It follows the
 * surface up or down at most one block and also samples one block to each side. It collects those
 * blocks for the client effect and the entities standing on them. Each collected entity is hit
 * once and flung forward and up, and proficiency rises only if some hit landed.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.GroundshockEffect;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Groundshock: hold to gather, release on the ground to send a shock through the ground ahead. It
 * runs along the surface in a three-block lane, up or down one block a step, and hurls whatever
 * stands on it into the air.
 */
public final class Groundshock {
    public static final Identifier ID = VecManip.id("ground_shock");

    public static final int MIN_CHARGE = 10;
    /** Held longer than this, the gathered shock disperses and the cast ends. */
    public static final int MAX_CHARGE = 60;
    /** Proficiency gained per cast that hurt something. */
    public static final float GAIN = 0.003F;

    private static final VecManip.Sessions<VecManip.Session> SESSIONS =
            new VecManip.Sessions<>(ID, MAX_CHARGE, null, null);

    private Groundshock() {
    }

    /** Length of the shock's run (5 → 12 blocks). */
    public static int range(float proficiency) {
        return Math.round(ArcGen.lerp(5, 12, proficiency));
    }

    /** Damage to each target (4 → 9). */
    public static float damage(float proficiency) {
        return ArcGen.lerp(4, 9, proficiency);
    }

    /** Upward speed given to targets (0.6 → 0.9 blocks/tick). */
    public static double lift(float proficiency) {
        return ArcGen.lerp(0.6F, 0.9F, proficiency);
    }

    /** CP (100 → 60). */
    public static float cp(float proficiency) {
        return ArcGen.lerp(100, 60, proficiency);
    }

    /** Overload (20 → 12). */
    public static float overload(float proficiency) {
        return ArcGen.lerp(20, 12, proficiency);
    }

    /** Cooldown in ticks (80 → 40). */
    public static int cooldown(float proficiency) {
        return Math.round(ArcGen.lerp(80, 40, proficiency));
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        return VecManip.hold(SESSIONS, player, data, slot, cp(data.getProficiency(ID)));
    }

    public static void renew(ServerPlayer player, int slot) {
        SESSIONS.renew(player, slot);
    }

    /** The release sends the shock, if gathered long enough, with ground under the feet and paid for. */
    public static void release(ServerPlayer player, int slot) {
        VecManip.Session session = SESSIONS.take(player, slot);
        PlayerAbilityData data = VecManip.data(player);
        Level level = player.level();
        // Worked out before the checks. It is null when there is no ground within a block up or
        // down of the block under the feet, and then the release does nothing.
        BlockPos feet = surface(level, BlockPos.containing(player.position()).below());
        // The session has already been taken, so a failed release still ends it. A hold shorter
        // than MIN_CHARGE pays nothing: held 9 ticks does nothing, while 10 fires.
        if (session == null || session.age < MIN_CHARGE || data == null || feet == null) {
            return;
        }
        float p = data.getProficiency(ID);
        // The cost, overload and cooldown are handled together. If VecManip.pay refuses, no shock
        // is sent.
        if (!VecManip.pay(player, data, ID, cp(p), overload(p), cooldown(p))) {
            return;
        }
        // Pitch 0 gives the horizontal facing. side is ahead turned 90 degrees about the vertical:
        // ahead (0, 0, 1) gives side (-1, 0, 0).
        Vec3 ahead = Vec3.directionFromRotation(0F, player.getYRot());
        Vec3 side = new Vec3(-ahead.z, 0, ahead.x);
        List<BlockPos> blocks = new ArrayList<>();
        // The linked set keeps the order entities were struck in, and an entity found on two lanes
        // or steps is hit only once.
        Set<Entity> struck = new LinkedHashSet<>();
        // y carries the last surface height forward, so each step searches from the previous
        // step's ground. That lets the run climb or descend one block per step.
        int y = feet.getY();
        for (int step = 1; step <= range(p); step++) {
            Vec3 at = player.position().add(ahead.scale(step));
            // Steps are measured from the caster's position, so step 1 is one block ahead of the
            // feet, not of the starting ground block.
            BlockPos ground = surface(level, BlockPos.containing(at.x, y, at.z));
            // A drop or a wall higher than one block ends the run.
            if (ground == null) {
                break;
            }
            y = ground.getY();
            for (int lane = -1; lane <= 1; lane++) {
                // Side lanes search from the centre lane's height. A side spot with no surface is
                // skipped without ending the run.
                BlockPos pos = lane == 0 ? ground
                        : surface(level, BlockPos.containing(at.x + side.x * lane, y, at.z + side.z * lane));
                if (pos != null) {
                    blocks.add(pos);
                    // The box is the block space above the surface, stretched half a block up and
                    // down, so it spans from half a block to two and a half blocks above the
                    // surface block's base.
                    struck.addAll(level.getEntities(player, new AABB(pos.above()).inflate(0.0, 0.5, 0.0),
                            e -> VecManip.attackable(player, e, ID)));
                }
            }
        }
        boolean hurt = false;
        for (Entity e : struck) {
            // |= makes one landed hit enough to grant proficiency, while every entity is still
            // attacked.
            hurt |= SkillCombat.attack(player, e, ID, damage(p));
            // Every struck entity is pushed whether or not the attack landed: 0.3 of the facing
            // sideways and lift(p) upward.
            VecManip.push(e, new Vec3(ahead.x * 0.3, lift(p), ahead.z * 0.3));
        }
        if (hurt) {
            data.addProficiency(ID, GAIN);
        }
        GroundshockEffect.send(player, blocks);
        EmCasts.play(player, AcademySoundIds.VM_GROUNDSHOCK, 0.8F, 1F);
    }

    /** The top of the ground at pos, one block up or down included; null where there is none. */
    @Nullable
    private static BlockPos surface(Level level, BlockPos pos) {
        // The given height is tried first, then one block up, then one down. A spot counts as
        // ground when it is solid and the block above it is not. For a one-block step up, pos and
        // pos.above are both solid, so pos.above is returned if the block over it is open.
        for (BlockPos at : new BlockPos[] {pos, pos.above(), pos.below()}) {
            if (solid(level, at) && !solid(level, at.above())) {
                return at;
            }
        }
        return null;
    }

    private static boolean solid(Level level, BlockPos pos) {
        // Solid means any non-empty collision shape, so partial blocks count and air does not.
        return !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty();
    }

    public static void cancel(ServerPlayer player, int slot) {
        // The session is taken and thrown away; nothing is paid.
        SESSIONS.take(player, slot);
    }

    public static void stop(ServerPlayer player) {
        SESSIONS.stop(player);
    }
}
