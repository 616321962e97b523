/*
 * A one-shot ability: cast checks, pays and sets the cooldown at once, then shows an orb beside
 * the player. It schedules fire for fuse ticks later. fire reads the player's data and proficiency
 * again at that moment, aims along the eye's line and hurts the first target met. It then draws a
 * ray from the orb to where the shot ended. The session id from MdCasts.session ties the orb and
 * the ray into one effect.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.client.BeamStyle;
import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Electron Bomb: a one-shot cast. An orb forms beside the caster and, after {@link #fuse} ticks, fires
 * a small ray at what the caster looks at in that moment, hurting the first target on the look line.
 */
public final class ElectronBomb {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "electron_bomb");
    /** Proficiency per ray that hurt a target. */
    public static final float GAIN = 0.003F;

    private ElectronBomb() {
    }

    /** Ray reach (12 → 20 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(12, 20, p);
    }

    /** Ray damage (6 → 12). */
    public static float damage(float p) {
        return ArcGen.lerp(6, 12, p);
    }

    /**
     * CP per cast, 120 at the low end down to 80.
     */
    public static float cp(float p) {
        return ArcGen.lerp(120, 80, p);
    }

    /**
     * Overload per cast, 16 at the low end down to 10.
     */
    public static float overload(float p) {
        return ArcGen.lerp(16, 10, p);
    }

    /** Ticks from cast to shot (10 → 5). */
    public static int fuse(float p) {
        // Rounded to whole ticks; a value of 7.5 gives 8.
        return Math.round(ArcGen.lerp(10, 5, p));
    }

    /** Cooldown in ticks (20 → 10). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(20, 10, p));
    }

    /** One-shot cast; "" on success, otherwise the refusal key. */
    public static String cast(ServerPlayer player, PlayerAbilityData data) {
        // The dispatch already read the skill off the pressed slot, so no slot is checked here.
        String refused = MdCasts.refusal(player, data, ID, true, false);
        if (!refused.isEmpty()) return refused;
        float p = data.getProficiency(ID);
        // Creative players (instabuild) are passed in so consume can treat them as it does; a
        // failed payment reports the CP key.
        if (!data.consume(ID, cp(p), overload(p), player.getAbilities().instabuild)) return "academy.cast.cp";
        // The cooldown starts at cast time, not when the shot is fired.
        data.setCooldown(ID, cooldown(p));
        // The orb hangs half a block out and up to the side of the look, inside MdBallEffect's 2 blocks.
        Vec3 side = player.getLookAngle().yRot((float) Math.PI / 2F).multiply(1, 0, 1);
        // The sideways part is scaled by 0.8, and the height is the eye height plus 0.3, capped at
        // 2.0.
        Vec3 offset = new Vec3(side.x * 0.8, Math.min(2.0, player.getEyeHeight() + 0.3), side.z * 0.8);
        int fuse = fuse(p);
        // The orb lives one tick longer than the fuse, so it is still shown on the tick it fires.
        long session = MdCasts.orb(player, MdCasts.session(), offset, fuse + 1);
        // The offset is added to the player's position at fire time, so the shot starts from where
        // the orb follows the player.
        MdCasts.later(player, fuse, () -> fire(player, session, offset));
        AbilitySyncEvents.sync(player, true);
        return "";
    }

    /** The orb's shot from where it hangs, at what the look meets at fire time. */
    private static void fire(ServerPlayer player, long session, Vec3 offset) {
        PlayerAbilityData data = MdCasts.data(player);
        // With no data left, nothing fires; the cost paid at cast stays paid.
        if (data == null) return;
        float p = data.getProficiency(ID);
        Vec3 from = player.position().add(offset);
        // The target is the one on the eye's look line: a line parallel to it from the orb's side
        // offset would pass beside what is aimed at.
        Vec3 to = MdCasts.aim(player, range(p));
        Entity target = MdCasts.first(player, ID, player.getEyePosition(), to);
        if (target != null) {
            // On a hit, the ray ends at the target's centre instead of the aim point.
            to = target.getBoundingBox().getCenter();
            if (MdCasts.hit(player, data, target, ID, damage(p))) data.addProficiency(ID, GAIN);
        }
        MdCasts.ray(player, session, BeamStyle.MELTDOWNER_RAY_SMALL, from, to);
        MdCasts.play(player, AcademySoundIds.MD_RAY_SMALL, 0.8F);
        // false here, whereas cast syncs with true.
        AbilitySyncEvents.sync(player, false);
    }
}
