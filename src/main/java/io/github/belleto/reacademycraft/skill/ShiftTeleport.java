/*
 * Wires Shift Teleport into a TeleporterCasts.Held through two callbacks: aim picks and vets the
 * target block space while the key is held, and act performs the teleport. The public start,
 * renew, release, cancel and stop calls only forward to that holder.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.ability.SafetyService;
import io.github.belleto.reacademycraft.api.mc.AcademySoundIds;
import io.github.belleto.reacademycraft.network.SkillTrail;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.BlockSnapshot;

/**
 * Shift Teleport: held to aim a block space along the look (the one holding the first target on the
 * line, else the one in front of the surface looked at, else the end of the reach), released to
 * teleport the block held in the main hand into it. Whatever stands in that space is torn by the
 * arriving block. The block is placed first and only then paid for and taken from the hand: where the
 * block rules refuse it, the cast is refused with nothing paid.
 */
public final class ShiftTeleport {
    public static final Identifier ID = Identifier.fromNamespaceAndPath("academy", "shift_tp");
    /** Proficiency per target hurt. */
    public static final float GAIN = 0.003F;
    private static final TeleporterCasts.Held HELD =
            new TeleporterCasts.Held(ID, ShiftTeleport::aim, ShiftTeleport::act);

    private ShiftTeleport() {
    }

    /** Reach (25 → 35 blocks). */
    public static double range(float p) {
        return ArcGen.lerp(25, 35, p);
    }

    /** Damage to each target in the space (15 → 30). */
    public static float damage(float p) {
        return ArcGen.lerp(15, 30, p);
    }

    public static float cp(float p) {
        return ArcGen.lerp(260, 180, p);
    }

    public static float overload(float p) {
        return ArcGen.lerp(40, 30, p);
    }

    /** Cooldown in ticks (40 → 20). */
    public static int cooldown(float p) {
        return Math.round(ArcGen.lerp(40, 20, p));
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
        // The clip stops at block colliders and ignores fluids, so aiming through water lands on
        // the block behind it.
        BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(range(p))),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Entities are searched only up to the block hit, so an entity behind a wall cannot be
        // chosen.
        Entity target = MdCasts.first(player, ID, eye, hit.getLocation());
        // A target's center cell wins. Without a target, a miss takes the cell at the end of the
        // reach, and a block hit takes the cell on the hit face; looking down at the ground picks
        // the cell above it.
        BlockPos cell = target != null ? BlockPos.containing(target.getBoundingBox().getCenter())
                : hit.getType() == HitResult.Type.MISS ? BlockPos.containing(hit.getLocation())
                : hit.getBlockPos().relative(hit.getDirection());
        // A missing block item is reported before the space is checked; otherwise the cell must be
        // replaceable and allowed by SafetyService.
        String refusal = !(player.getItemBySlot(EquipmentSlot.MAINHAND).getItem() instanceof BlockItem)
                ? "academy.cast.no_block"
                : player.level().getBlockState(cell).canBeReplaced()
                        && SafetyService.mayModifyBlock(SkillCombat.actor(player), cell, RegistryViews.id(ID))
                ? "" : "academy.cast.blocked";
        return new TeleporterCasts.Aim(Vec3.atCenterOf(cell), target, refusal);
    }

    private static String act(ServerPlayer player, PlayerAbilityData data, float p, TeleporterCasts.Aim aim) {
        boolean creative = player.getAbilities().instabuild;
        BlockPos cell = BlockPos.containing(aim.at());
        // The hand is read again here instead of being taken from the aim, so a swapped item is
        // caught.
        ItemStack hand = player.getItemBySlot(EquipmentSlot.MAINHAND);
        // The snapshot is taken before placing, so a placement that then goes unpaid can be put
        // back.
        BlockSnapshot before = BlockSnapshot.create(player.level().dimension(), player.level(), cell);
        // The item's block goes in with its default state, whatever the facing or other placement
        // context.
        if (!(hand.getItem() instanceof BlockItem block) || !SafetyService.placeBlock(SkillCombat.actor(player), cell,
                block.getBlock().defaultBlockState(), RegistryViews.id(ID))) return "academy.cast.blocked";
        if (!data.consume(ID, cp(p), overload(p), creative)) {
            SafetyService.restoreCancelledPlacement(player.level(), cell, before);
            return "academy.cast.cp";
        }
        data.setCooldown(ID, cooldown(p));
        // The search box is exactly the one-block cell, and passing the player as the excluded
        // entity means the caster is never hit.
        for (Entity e : player.level().getEntities(player, new AABB(cell), e -> e instanceof LivingEntity
                && e.isAlive() && !e.isSpectator() && ProjectileHitSeam.hittable(e))) {
            if (TeleporterCasts.hit(player, data, e, ID, damage(p))) data.addProficiency(ID, GAIN);
        }
        // The block leaves the hand only after the hits are dealt, and creative players keep it.
        if (!creative) hand.shrink(1);
        // The trail runs from the eye to the cell's center.
        SkillTrail.send(player, ID, player.getEyePosition(), aim.at());
        TeleporterCasts.play(player, AcademySoundIds.TP_SHIFT);
        return "";
    }
}
