package io.github.belleto.reacademycraft.event;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * Lets a reflection-capable skill answer a skill aimed at a target.
 *
 * <p>A listener publishes a reflection through {@code setReflection}.</p>
 */
public final class SkillReflectEvent extends Event implements ICancellableEvent {
    private final ServerPlayer caster;
    private final Identifier skill;
    private final Entity target;
    private final float damage;
    private final double reflectRange;

    @Nullable
    private ServerPlayer reflectedBy;
    @Nullable
    private Vec3 direction;
    /**
     * -1 marks "no override". Real overrides are always 0 or more.
     */
    private float reflectedDamage = -1.0F;

    public SkillReflectEvent(ServerPlayer caster, Identifier skill, Entity target) {
        // Damage and range both default to 0.
        this(caster, skill, target, 0.0F, 0.0);
    }

    public SkillReflectEvent(
            ServerPlayer caster,
            Identifier skill,
            Entity target,
            float damage,
            double reflectRange) {
        this.caster = caster;
        this.skill = skill;
        this.target = target;
        // NaN, infinities, zero and negative values all collapse to 0.
        this.damage = Float.isFinite(damage) && damage > 0.0F ? damage : 0.0F;
        this.reflectRange = Double.isFinite(reflectRange) && reflectRange > 0.0 ? reflectRange : 0.0;
    }

    public ServerPlayer caster() {
        return caster;
    }

    public Identifier skill() {
        return skill;
    }

    public Entity target() {
        return target;
    }

    /** Incoming damage, {@code 0} when not finite or not positive. */
    public float damage() {
        return damage;
    }

    /** Reflection range, {@code 0} when not finite or not positive. */
    public double reflectRange() {
        return reflectRange;
    }

    @Nullable
    public ServerPlayer reflectedBy() {
        return reflectedBy;
    }

    @Nullable
    public Vec3 direction() {
        return direction;
    }

    /**
     * Optional post-reflection damage. A negative value means "do not override the damage".
     */
    public float reflectedDamage() {
        return reflectedDamage;
    }

    /** Publish a reflected direction, normalizing it. */
    public void setReflection(ServerPlayer reflector, Vec3 direction) {
        double length = direction.length();
        // A zero-length or non-finite direction cannot be normalized, so it throws before any
        // field changes.
        if (!Double.isFinite(length) || length < 1.0e-9) {
            throw new IllegalArgumentException("Invalid reflection direction: " + direction);
        }

        reflectedBy = reflector;
        this.direction = direction.scale(1.0 / length);
        // Every two-argument call drops an earlier damage override, so the last setReflection call
        // wins.
        reflectedDamage = -1.0F;
    }

    /** Publish a reflected direction together with an explicit reflected damage. */
    public void setReflection(ServerPlayer reflector, Vec3 direction, float damage) {
        if (!Float.isFinite(damage) || damage < 0.0F) {
            throw new IllegalArgumentException("Invalid reflected damage: " + damage);
        }
        // Damage is checked before anything is published, so a bad damage leaves the earlier
        // reflection unchanged. The override is stored after this call because the call resets it
        // to -1.
        setReflection(reflector, direction);
        reflectedDamage = damage;
    }
}
