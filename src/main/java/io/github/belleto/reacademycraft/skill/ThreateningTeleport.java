/*
 * Implements the held Threatening Teleport through one TeleporterCasts.Held built from aim and
 * act; start, renew, release, cancel and stop only forward to it. aim runs at start, every tick
 * and at release, finding the point and the first target and refusing an empty main hand. act
 * charges, takes one item, hurts the target through TeleporterCasts.hit, drops the item at the aim
 * point and sets the cooldown. The curve methods scale reach, damage, cost, overload and cooldown
 * by proficiency.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.SkillBurst;
import io.github.belleto.reacademycraft.network.SkillTrail;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Threatening Teleport: held to aim along the look, released to teleport one item of the main hand
 * to the aim. Inside the first attackable target on the line it wounds, and falls out there; with no
 * target it lands where the line ends.
 */
public final class ThreateningTeleport {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "threatening_teleport");
    /** Proficiency per target hurt. */
    public static final float GAIN = 0.003F;
    /**
     * Built during class initialization, which also adds it to TeleporterCasts' HELD list so it is
     * ticked.
     */
    private static final TeleporterCasts.Held HELD =
            new TeleporterCasts.Held(ID, ThreateningTeleport::aim, ThreateningTeleport::act);

    private ThreateningTeleport() {
    }

    /** Reach (8 → 15 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(8, 15, p);
    }

    /** Damage to the target (4 → 9). */
    public static float damage(float p) {
        return ArcGen.lerp(4, 9, p);
    }

    public static float cp(float p) {
        // Falls from 130 to 90 CP as proficiency grows; the overload below falls from 18 to 11 in
        // the same way.
        return ArcGen.lerp(130, 90, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(18, 11, p);
    }

    /** Cooldown in ticks (16 → 8). */
    public static int cooldown(float p) {
        // Rounded to whole ticks.
        return Math.round(ArcGen.lerp(16, 8, p));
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
        Vec3 end = MdCasts.aim(player, range(p));
        // first receives the skill id, so which entities count as targets follows its rule.
        Entity target = MdCasts.first(player, ID, eye, end);
        // Short of a block the item is set a little back, so it lands in the air before it.
        Vec3 at = target != null ? target.getBoundingBox().getCenter()
                : end.subtract(player.getLookAngle().scale(0.25));
        // An empty hand only marks the aim invalid; the point is still computed and sent to the
        // client.
        String refusal = player.getItemBySlot(EquipmentSlot.MAINHAND).isEmpty() ? "academy.cast.no_item" : "";
        return new TeleporterCasts.Aim(at, target, refusal);
    }

    private static String act(ServerPlayer player, PlayerAbilityData data, float p, TeleporterCasts.Aim aim) {
        boolean creative = player.getAbilities().instabuild;
        // Charged before touching the hand, so a failed payment leaves the item where it is.
        if (!data.consume(ID, cp(p), overload(p), creative)) return "academy.cast.cp";
        ItemStack hand = player.getItemBySlot(EquipmentSlot.MAINHAND);
        // The one-item copy is taken before shrink reduces the hand stack it was copied from.
        ItemStack item = hand.copyWithCount(1);
        // Creative keeps its item, but the copy is still dropped.
        if (!creative) hand.shrink(1);
        // The item is dropped even when the hit fails; proficiency and the burst come only with a
        // hit.
        if (aim.target() != null && TeleporterCasts.hit(player, data, aim.target(), ID, damage(p))) {
            data.addProficiency(ID, GAIN);
            SkillBurst.send(player, ID, aim.at(), aim.target().getBbWidth());
        }
        // Spawned at the aim point: the target's box centre, or the spot just short of the line's
        // end.
        player.level().addFreshEntity(new ItemEntity(player.level(), aim.at().x, aim.at().y, aim.at().z, item));
        SkillTrail.send(player, ID, player.getEyePosition(), aim.at());
        TeleporterCasts.play(player, AcademySoundIds.TP_TP);
        // Set on every paid release, whether or not anything was hit.
        data.setCooldown(ID, cooldown(p));
        return "";
    }
}
