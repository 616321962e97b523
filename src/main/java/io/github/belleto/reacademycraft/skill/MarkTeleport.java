/*
 * Teleports the caster to the point its look meets, within a reach that grows with proficiency.
 * The hold, release, cancel and stop lifecycle is handed to a TeleporterCasts.Held built from two
 * callbacks. aim turns the look into a spot where the player's body fits. act pays CP in
 * proportion to the distance and performs the jump through TeleporterCasts.jump.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;

import net.minecraft.core.Direction;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Mark Teleport: held to mark the spot the look meets (a surface, or the end of the reach in the
 * open), released to teleport there. On a floor the feet stand on it, under a ceiling the head
 * stays below it, against a wall the body keeps clear of it. CP grows with the distance.
 */
public final class MarkTeleport {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "mark_teleport");
    public static final float GAIN = 0.002F;
    /**
     * Every public entry point below delegates to this single instance, so all session state lives
     * inside it.
     */
    private static final TeleporterCasts.Held HELD =
            new TeleporterCasts.Held(ID, MarkTeleport::aim, MarkTeleport::act);

    private MarkTeleport() {
    }

    /** Reach (25 → 60 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(25, 60, p);
    }

    /** CP per block moved (10 → 5). */
    public static float cpPerBlock(float p) {
        return ArcGen.lerp(10, 5, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(30, 20, p);
    }

    /** Cooldown in ticks (20 → 10). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(20, 10, p));
    }

    public static String start(ServerPlayer player, PlayerAbilityData data, int slot) {
        return HELD.start(player, data, slot);
    }

    public static void renew(ServerPlayer player, int slot) {
        HELD.renew(player, slot);
    }

    public static void release(ServerPlayer player, int slot) {
        HELD.release(player, slot);
    }

    public static void cancel(ServerPlayer player, int slot) {
        HELD.cancel(player, slot);
    }

    public static void stop(ServerPlayer player) {
        HELD.stop(player);
    }

    private static TeleporterCasts.Aim aim(ServerPlayer player, PlayerAbilityData data, float p,
                                           TeleporterCasts.Session session) {
        Vec3 eye = player.getEyePosition();
        // The trace collides only with block colliders and passes through fluids.
        BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(range(p))),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 mark = hit.getLocation();
        Vec3 feet;
        // With nothing hit, the mark is the end of the reach, and the feet are placed one eye
        // height below it so the eyes arrive at the mark.
        if (hit.getType() == HitResult.Type.MISS) {
            feet = mark.subtract(0, player.getEyeHeight(), 0);
        } else if (hit.getDirection() == Direction.UP) {
            feet = mark;
        } else if (hit.getDirection() == Direction.DOWN) {
            // Under a ceiling, the feet go a full body height plus 0.05 below the hit point, so
            // the head stays under the surface.
            feet = mark.subtract(0, player.getBbHeight() + 0.05, 0);
        } else {
            Direction face = hit.getDirection();
            // Against a wall, the body moves out along the face normal by half its width plus 0.05
            // and is centred vertically on the mark. Only the X and Z steps are used because side
            // faces have no Y step.
            double out = player.getBbWidth() / 2 + 0.05;
            feet = mark.add(face.getStepX() * out, -player.getBbHeight() / 2, face.getStepZ() * out);
        }
        // When fit finds no room, the Aim keeps the unadjusted feet position and carries the
        // blocked refusal instead of an empty one.
        Vec3 at = TeleporterCasts.fit(player, feet);
        return at == null ? new TeleporterCasts.Aim(feet, null, "academy.cast.blocked")
                : new TeleporterCasts.Aim(at, null, "");
    }

    private static String act(ServerPlayer player, PlayerAbilityData data, float p, TeleporterCasts.Aim aim) {
        // The cost is distance times cpPerBlock, measured from where the player stands when act
        // runs; for example, 20 blocks at p = 0 costs 20 * 10 = 200 CP.
        return TeleporterCasts.jump(player, data, ID, aim.at(), (float) player.position().distanceTo(aim.at())
                * cpPerBlock(p), overload(p), GAIN, cooldown(p), AcademySoundIds.TP_TP);
    }
}
