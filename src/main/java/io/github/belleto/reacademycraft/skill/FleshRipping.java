/*
 * Sets Flesh Ripping's proficiency-scaled numbers and passes its key events to a shared
 * TeleporterCasts.Held. That object calls aim while the key is held and act on release. aim locks
 * onto the first attackable entity on the look line within range, or reports no_target together
 * with the line's end point. act pays, sets the cooldown, hurts the locked target, then sends the
 * burst and the sound.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.SkillBurst;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Flesh Ripping: held to lock onto the first attackable target along the look, released to teleport
 * a piece of it away, a heavy wound. Nothing is paid when no target is locked.
 */
public final class FleshRipping {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "flesh_ripping");
    /** Proficiency per target hurt. */
    public static final float GAIN = 0.003F;
    private static final TeleporterCasts.Held HELD =
            new TeleporterCasts.Held(ID, FleshRipping::aim, FleshRipping::act);

    private FleshRipping() {
    }

    /** Reach (6 → 12 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(6, 12, p);
    }

    /** Damage (10 → 20). */
    public static float damage(float p) {
        return ArcGen.lerp(10, 20, p);
    }

    public static float cp(float p) {
        return ArcGen.lerp(200, 150, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(60, 40, p);
    }

    /** Cooldown in ticks (60 → 30). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(60, 30, p));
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
        Vec3 end = MdCasts.aim(player, range(p));
        Entity target = MdCasts.first(player, ID, player.getEyePosition(), end);
        // The centre of the target's box becomes the aim point, so the burst sits on the body and
        // not where the look line entered it.
        return target == null ? new TeleporterCasts.Aim(end, null, "academy.cast.no_target")
                : new TeleporterCasts.Aim(target.getBoundingBox().getCenter(), target, "");
    }

    private static String act(ServerPlayer player, PlayerAbilityData data, float p, TeleporterCasts.Aim aim) {
        // Payment comes first. If it fails, the cast reports cp and nothing else happens.
        if (!data.consume(ID, cp(p), overload(p), player.getAbilities().instabuild)) return "academy.cast.cp";
        data.setCooldown(ID, cooldown(p));
        // Proficiency is gained only when the hit lands; the cooldown, burst and sound happen
        // either way.
        if (TeleporterCasts.hit(player, data, aim.target(), ID, damage(p))) data.addProficiency(ID, GAIN);
        // The burst is sized by the width of the target's box.
        SkillBurst.send(player, ID, aim.at(), aim.target().getBbWidth());
        TeleporterCasts.play(player, AcademySoundIds.TP_GUTS);
        return "";
    }
}
