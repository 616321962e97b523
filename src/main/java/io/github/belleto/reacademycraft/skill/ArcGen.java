/*
 * One-shot electric arc skill. Every tuning value is a lerp over proficiency p, running from its
 * value at 0 to its value at 1. cast runs the whole use: refusal checks, payment, cooldown,
 * aiming, the hit, then the arc effect, sound and sync. It returns an empty string on success and
 * a refusal string otherwise.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.network.ArcGenEffect;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Arc Generation: one electric arc along the look line, hurting the first attackable target it
 * meets before a block. Paid up front, then a short cooldown.
 */
public final class ArcGen {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "arc_gen");
    /** Proficiency per arc that hurt its target. */
    public static final float GAIN = 0.005F;
    /** From this proficiency on the arc is the strong one (sound and look). */
    public static final float STRONG_FROM = 0.5F;

    private ArcGen() {
    }

    /** The value at {@code t} on the line from {@code from} (t = 0) to {@code to} (t = 1); t is not clamped. */
    public static float lerp(float from, float to, float t) {
        // Example: lerp(10, 20, 0.5) = 10 + 10 × 0.5 = 15.
        return from + (to - from) * t;
    }

    /** Arc reach (10 → 20 blocks). */
    public static double range(float p) {
        return lerp(10, 20, p);
    }

    /** Damage of a hit (5 → 9). */
    public static float damage(float p) {
        return lerp(5, 9, p);
    }

    public static float cp(float p) {
        // CP paid per arc: 50 at proficiency 0, 40 at 0.5, 30 at 1.
        return lerp(50, 30, p);
    }

    public static float overload(float p) {
        return lerp(18, 11, p);
    }

    /** Cooldown in ticks (15 → 5). */
    public static int cooldown(float p) {
        // Rounded to whole ticks: p = 0.5 gives 10, and p = 0.25 gives round(12.5) = 13.
        return Math.round(lerp(15, 5, p));
    }

    /** One arc; the dispatch only calls this for the skill in the pressed slot. */
    public static String cast(ServerPlayer player, PlayerAbilityData data) {
        String refusal = EmCasts.refusal(player, data, ID, true, false);
        if (!refusal.isEmpty()) return refusal;
        float p = data.getProficiency(ID);
        // Proficiency is read once, before any gain, so the whole cast uses its starting value.
        // The cooldown is set only after payment succeeds, and it is set even when the arc hits
        // nothing.
        if (!data.consume(ID, cp(p), overload(p), EmCasts.creative(player))) return "academy.cast.cp";
        data.setCooldown(ID, cooldown(p));
        Vec3 eye = player.getEyePosition();
        Vec3 end = MdCasts.aim(player, range(p));
        Entity target = MdCasts.first(player, ID, eye, end);
        if (target != null) {
            // The arc is cut where the look line enters the target's box grown by 0.3. If the line
            // misses that box, the arc ends at the target's position.
            end = target.getBoundingBox().inflate(0.3).clip(eye, end).orElse(target.position());
            // Proficiency is gained only when the attack reports a hit.
            if (SkillCombat.attack(player, target, ID, damage(p))) data.addProficiency(ID, GAIN);
        }
        // At exactly 0.5 the arc already counts as strong.
        boolean strong = p >= STRONG_FROM;
        ArcGenEffect arc = new ArcGenEffect(player.getId(), EmCasts.hand(player), end, strong);
        EmCasts.show(player, viewer -> AcademyNetwork.send(viewer, arc));
        EmCasts.play(player, strong ? AcademySoundIds.EM_ARC_STRONG : AcademySoundIds.EM_ARC_WEAK, 0.6F, 1.0F);
        AbilitySyncEvents.sync(player, true);
        return "";
    }
}
