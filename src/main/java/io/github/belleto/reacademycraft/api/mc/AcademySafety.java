package io.github.belleto.reacademycraft.api.mc;

import io.github.belleto.reacademycraft.ability.SafetyService;
import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.ReflectionState;
import io.github.belleto.reacademycraft.api.TargetRelation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Safe interaction surface for custom ability actions.
 */
public final class AcademySafety {
    /**
     * Static facade; every check and action goes through SafetyService.
     */
    private AcademySafety() {
    }

    /** The verified player identity behind the actor, or null. */
    @Nullable
    public static ServerPlayer verifiedPlayer(AbilityActor actor) {
        return SafetyService.verifiedPlayer(actor);
    }

    /** Computes the relation between the actor and the target. */
    public static TargetRelation relation(AbilityActor actor, Entity target) {
        return SafetyService.relation(actor, target);
    }

    /** Whether the actor may attack the target with the skill. */
    public static boolean mayAttack(AbilityActor actor, Entity target, AbilityId skill) {
        // Only answers the question; attack is the call that applies damage and reports whether it
        // landed.
        return SafetyService.mayAttack(actor, target, skill);
    }

    /** Attacks the target with the skill; returns whether the attack was applied. */
    public static boolean attack(AbilityActor actor, Entity target, AbilityId skill, float damage) {
        return SafetyService.attack(actor, target, skill, damage);
    }

    /**
     * Checks permission for a block change without performing it.
     */
    public static boolean mayModifyBlock(AbilityActor actor, BlockPos pos, AbilityId skill) {
        return SafetyService.mayModifyBlock(actor, pos, skill);
    }

    /**
     * drops controls whether the broken block yields items.
     */
    public static boolean breakBlock(AbilityActor actor, BlockPos pos, AbilityId skill, boolean drops) {
        return SafetyService.breakBlock(actor, pos, skill, drops);
    }

    public static boolean placeBlock(AbilityActor actor, BlockPos pos, BlockState state, AbilityId skill) {
        return SafetyService.placeBlock(actor, pos, state, skill);
    }

    /**
     * Same checks as placeBlock, for a position that already holds a block.
     */
    public static boolean replaceBlock(AbilityActor actor, BlockPos pos, BlockState state, AbilityId skill) {
        return SafetyService.replaceBlock(actor, pos, state, skill);
    }

    /**
     * power is passed to SafetyService unchanged.
     */
    public static boolean explode(AbilityActor actor, Vec3 at, float power, AbilityId skill) {
        return SafetyService.explode(actor, at, power, skill);
    }

    /** The allowed teleport destination, or null if the move is not allowed. */
    @Nullable
    public static Vec3 checkTeleport(AbilityActor actor, Entity mover, Vec3 to, AbilityId skill) {
        // Callers that move the entity themselves should use the returned position, since it is
        // the allowed destination and not necessarily to.
        return SafetyService.checkTeleport(actor, mover, to, skill);
    }

    /** Teleports the mover if allowed; returns whether it moved. */
    public static boolean teleport(AbilityActor actor, Entity mover, Vec3 to, AbilityId skill) {
        return SafetyService.teleport(actor, mover, to, skill);
    }

    /** The reflection state of the target. */
    public static ReflectionState reflection(@Nullable LivingEntity target) {
        // A null target is accepted.
        return SafetyService.reflection(target);
    }

    /** The skill a damage source was marked with, or null. */
    @Nullable
    public static AbilityId skillOf(@Nullable DamageSource source) {
        // A null source is accepted.
        return SafetyService.skillOf(source);
    }

    /** Whether the damage source is classified as a beam. */
    public static boolean isBeam(@Nullable DamageSource source) {
        // A null source is accepted.
        return SafetyService.isBeam(source);
    }

    /** Whether interference currently applies to this actor. */
    public static boolean interfered(AbilityActor actor) {
        return SafetyService.interfered(actor);
    }
}
