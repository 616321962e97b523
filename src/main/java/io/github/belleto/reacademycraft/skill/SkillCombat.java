/*
 * Routes the built-in skills' damage. Each public attack variant picks a damage style and funnels
 * into hit. hit gates the target through SafetyService with the player wrapped as a Caster actor,
 * then scales the damage by the global and per-skill config factors. It then builds a
 * SkillDamageSource that credits the player and names the direct entity, and applies it through
 * PierceHits. actor hands the same Caster wrapper to other SafetyService checks, so they see the
 * player in the same form as the attack gate does.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.ability.SafetyService;
import io.github.belleto.reacademycraft.api.ActorKind;
import io.github.belleto.reacademycraft.api.mc.AbilityActor;
import io.github.belleto.reacademycraft.config.AcademyConfig;

import java.util.UUID;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * Built-in skill hits. Who may be attacked is {@link SafetyService#mayAttack}'s rule, the same one
 * add-on actors follow; the damage is config-scaled like {@link SafetyService#attack}, but carries the
 * skill's style (piercing skills always pierce) and goes through {@link PierceHits#hurt}.
 */
public final class SkillCombat {
    private SkillCombat() {
    }

    /**
     * hit applies this same gate, so a caller that checks a target in advance gets the answer the
     * hit will get.
     */
    public static boolean mayAttack(ServerPlayer attacker, Entity target, Identifier skill) {
        return SafetyService.mayAttack(new Caster(attacker), target, RegistryViews.id(skill));
    }

    public static boolean attack(ServerPlayer attacker, Entity target, Identifier skill, float damage) {
        // The attacker is both the credited player and the direct entity, and the source is never
        // marked as direct contact.
        return hit(attacker, attacker, target, skill, damage, SkillDamageSource.Style.PLAIN, false);
    }

    public static boolean attackStab(ServerPlayer attacker, Entity target, Identifier skill, float damage) {
        return hit(attacker, attacker, target, skill, damage, SkillDamageSource.Style.STAB, false);
    }

    /**
     * CONTACT style, but directContact stays false: only attackVia marks the source itself.
     */
    public static boolean attackContact(ServerPlayer attacker, LivingEntity target, Identifier skill, float damage) {
        return hit(attacker, attacker, target, skill, damage, SkillDamageSource.Style.CONTACT, false);
    }

    /** A hit dealt by {@code direct} (a summon, or the owner) on the owner's behalf; {@code directContact} marks melee or dash. */
    public static boolean attackVia(ServerPlayer owner, Entity direct, LivingEntity target, Identifier skill,
                                    float damage, boolean directContact) {
        // The style follows directContact: a melee or dash hit gets CONTACT and a marked source,
        // anything else PLAIN and unmarked.
        return hit(owner, direct, target, skill, damage,
                directContact ? SkillDamageSource.Style.CONTACT : SkillDamageSource.Style.PLAIN, directContact);
    }

    /** Returns whether the target was hurt. */
    private static boolean hit(ServerPlayer player, Entity direct, Entity target, Identifier skill, float damage,
                               SkillDamageSource.Style style, boolean directContact) {
        // NaN, infinite, zero and negative damage is refused before SafetyService is asked. The
        // gate is checked for the owning player, not for the direct entity.
        if (!Float.isFinite(damage) || damage <= 0f || !mayAttack(player, target, skill)) return false;
        // Rechecked after scaling: a zero scale or an overflow must not deal damage.
        float scaled = (float) (damage * AcademyConfig.DAMAGE_SCALE.get() * AcademyConfig.skillDamageScale(skill));
        if (!Float.isFinite(scaled) || scaled <= 0f) return false;
        // The style passed on is styleFor's answer for this skill and the requested style, not the
        // raw request. The damage type is looked up in the player's level registries, with direct
        // as the direct entity and player as the cause.
        SkillDamageSource source = new SkillDamageSource(SkillDamageSource.type(player.level().registryAccess(),
                skill, SkillDamageSource.styleFor(skill, style)), direct, player, skill);
        // Marked after construction; only attackVia with directContact true reaches this.
        if (directContact) source.markDirectContact();
        // The scaled amount is dealt, not the raw damage, and PierceHits' answer becomes the
        // method's result.
        return PierceHits.hurt(target, source, scaled);
    }

    /** The player as the acting entity; SafetyService's own player actor is not visible from here. */
    private record Caster(ServerPlayer player) implements AbilityActor {
        @Override public UUID id() { return player.getUUID(); }
        /**
         * Always NATURAL, so SafetyService judges built-in skill hits under its rule for natural
         * actors.
         */
        @Override public ActorKind kind() { return ActorKind.NATURAL; }
        @Override public ServerLevel level() { return player.level(); }
        /**
         * The eye position, not the feet, is reported as the actor's position.
         */
        @Override public Vec3 position() { return player.getEyePosition(); }
        @Override public Vec3 look() { return player.getLookAngle(); }
        @Override public Entity entity() { return player; }
        @Override public ServerPlayer attributedPlayer() { return player; }
    }

    /** The player as an actor for the other {@link SafetyService} gates (the teleporters' moves). */
    static AbilityActor actor(ServerPlayer player) {
        // A new record per call; because records compare by their component, two actors for the
        // same player are equal.
        return new Caster(player);
    }
}
