/*
 * Casts a one-shot bolt on the server. It checks and pays the cast, then finds the first target on
 * the aim line and hurts it. It then hurts up to a capped number of nearby living entities that
 * have a clear line from the impact. The impact and the branch end points go into one effect sent
 * to viewers, followed by a sound and an ability sync. The returned string is empty on success, or
 * a translation key naming the refusal.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.ThunderBoltEffect;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Thunder Bolt: a heavy bolt along the look line. It strikes the first target before a block, then
 * branches from the impact to every attackable entity in {@link #AREA} blocks that it can reach.
 */
public final class ThunderBolt {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "thunder_bolt");
    /** Radius of the branching around the impact. */
    public static final double AREA = 5.0;
    /** Proficiency per bolt that hurt anything. */
    public static final float GAIN = 0.004F;

    private ThunderBolt() {
    }

    /** Reach (20 → 30 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(20, 30, p);
    }

    /** Damage to the struck target (10 → 25). */
    public static float damage(float p) {
        return ArcGen.lerp(10, 25, p);
    }

    /** Damage of a branch (6 → 15). */
    public static float areaDamage(float p) {
        return ArcGen.lerp(6, 15, p);
    }

    /**
     * Cost in CP falls from 280 at no proficiency to 200 at full, read like the ranges documented
     * on the helpers above.
     */
    public static float cp(float p) {
        return ArcGen.lerp(280, 200, p);
    }

    /**
     * Overload added per cast, falling from 50 to 27 as proficiency rises.
     */
    public static float overload(float p) {
        return ArcGen.lerp(50, 27, p);
    }

    /** Cooldown in ticks (120 → 50). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(120, 50, p));
    }

    /**
     * Refusal and payment come before any aiming, so a cast that fails either one returns early
     * without cooldown or effect. Once paid, the bolt always goes off, and its effect is shown
     * even when nothing was struck.
     */
    public static String cast(ServerPlayer player, PlayerAbilityData data) {
        String refusal = EmCasts.refusal(player, data, ID, true, false);
        if (!refusal.isEmpty()) return refusal;
        float p = data.getProficiency(ID);
        if (!data.consume(ID, cp(p), overload(p), EmCasts.creative(player))) return "academy.cast.cp";
        data.setCooldown(ID, cooldown(p));
        Vec3 eye = player.getEyePosition();
        Vec3 impact = MdCasts.aim(player, range(p));
        Entity struck = MdCasts.first(player, ID, eye, impact);
        boolean hurt = false;
        if (struck != null) {
            // The impact moves to where the eye-to-aim segment enters the target's box grown by
            // 0.3 blocks, or to the target's position when the segment misses that box.
            impact = struck.getBoundingBox().inflate(0.3).clip(eye, impact).orElse(struck.position());
            hurt = SkillCombat.attack(player, struck, ID, damage(p));
        }
        List<Vec3> branches = new ArrayList<>();
        // Branches start just in front of the impact, so the struck block face does not shield them.
        Vec3 at = impact.subtract(player.getLookAngle().scale(0.2));
        // The query box is a cube of half-side AREA, whose corners reach about 8.7 blocks; the
        // distance test below trims it to a sphere. The struck target is excluded, so it takes
        // only the main damage.
        for (Entity e : player.level().getEntities(player, new AABB(at, at).inflate(AREA),
                e -> e != struck && e instanceof LivingEntity && e.isAlive() && !e.isSpectator()
                        && SkillCombat.mayAttack(player, e, ID))) {
            // The line counts as free when blockEnd comes back within 0.001 blocks of the centre
            // (squared tolerance 1.0e-6). Entities beyond MAX_BRANCHES are skipped, neither hurt
            // nor drawn.
            Vec3 centre = e.getBoundingBox().getCenter();
            // A branch needs a free line from the impact; walls shield.
            if (branches.size() >= ThunderBoltEffect.MAX_BRANCHES || centre.distanceTo(at) > AREA
                    || MdCasts.blockEnd(player, at, centre).distanceToSqr(centre) > 1.0e-6) {
                continue;
            }
            branches.add(centre);
            hurt |= SkillCombat.attack(player, e, ID, areaDamage(p));
        }
        if (hurt) data.addProficiency(ID, GAIN);
        ThunderBoltEffect bolt = new ThunderBoltEffect(player.getId(), EmCasts.hand(player), impact, branches);
        EmCasts.show(player, viewer -> AcademyNetwork.send(viewer, bolt));
        EmCasts.play(player, AcademySoundIds.EM_ARC_STRONG, 1.0F, 0.7F);
        AbilitySyncEvents.sync(player, true);
        return "";
    }
}
