// Stand-in for the game's LivingEntity (not the game): health and absorption, attributes, effects, equipment, the
// damage path with NeoForge's damage events, death, fall damage and walking/swimming movement.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.damagesource.DamageContainer;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    /** Movement input (strafe, up, forward) the next travel() uses. */
    public float xxa, yya, zza;
    public int hurtTime, deathTime;
    protected boolean dead;
    protected float lastHurt;

    private final Map<Holder<Attribute>, AttributeInstance> attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final ArrayDeque<DamageContainer> damageContainers = new ArrayDeque<>();
    private float health;
    private float absorption;
    private float speed;
    private int arrowCount;
    private int airSupply = 300;
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        this.attributes = supplier.createInstances();
        this.health = getMaxHealth();
        this.yHeadRot = this.yBodyRot = getYRot();
    }

    /** Attributes every living entity has, at the game's defaults. */
    public static AttributeSupplier.Builder createLivingAttributes() {
        // The game's list is longer, adding armour, armour toughness, safe fall distance, fall
        // damage multiplier, scale and jump strength among others.
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE).add(Attributes.GRAVITY)
                .add(Attributes.STEP_HEIGHT).add(Attributes.WATER_MOVEMENT_EFFICIENCY);
    }

    // ---- health ----
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0.0F, getMaxHealth()); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    public void heal(float amount) {
        // No LivingHealEvent is posted here, so listeners cannot change or cancel healing as
        // NeoForge allows.
        if (health > 0.0F) setHealth(health + amount);
    }

    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float amount) { absorption = Math.max(0.0F, amount); }
    public int getArrowCount() { return arrowCount; }
    public void setArrowCount(int count) { arrowCount = count; }
    public int getAirSupply() { return airSupply; }
    public void setAirSupply(int air) { airSupply = air; }
    public int getMaxAirSupply() { return 300; }
    public boolean isBaby() { return false; }
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2F + (isBaby() ? 1.5F : 1.0F); }
    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    public void setLastHurtByMob(LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    // ---- attributes ----
    public AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.get(attribute); }

    public double getAttributeValue(Holder<Attribute> attribute) {
        AttributeInstance instance = attributes.get(attribute);
        if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute);
        return instance.getValue();
    }

    @Override public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }
    public float getSpeed() { return speed; }
    public void setSpeed(float speed) { this.speed = speed; }

    // ---- effects ----
    public Collection<MobEffectInstance> getActiveEffects() { return Collections.unmodifiableCollection(activeEffects.values()); }
    public boolean hasEffect(Holder<MobEffect> effect) { return activeEffects.containsKey(effect.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return activeEffects.get(effect.value()); }
    public boolean canBeAffected(MobEffectInstance instance) {
        Holder<MobEffect> effect = instance.getEffect();
        // Only the poison and regeneration tag is checked; the game also keeps infested and oozing
        // off types tagged immune to them.
        return !getType().is(EntityTypes.IGNORES_POISON_AND_REGEN)
                || effect.value() != MobEffects.POISON.value() && effect.value() != MobEffects.REGENERATION.value();
    }

    public boolean addEffect(MobEffectInstance instance) { return addEffect(instance, null); }

    /** NeoForge asks MobEffectEvent.Applicable first; a stronger or longer instance replaces a weaker one. */
    public boolean addEffect(MobEffectInstance instance, Entity source) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(this, instance));
        if (event.getResult() == MobEffectEvent.Applicable.Result.DO_NOT_APPLY
                || event.getResult() == MobEffectEvent.Applicable.Result.DEFAULT && !canBeAffected(instance)) return false;
        MobEffect effect = instance.getEffect().value();
        MobEffectInstance old = activeEffects.get(effect);
        // MobEffectEvent.Added is not posted and the old instance is not kept: the game merges
        // through MobEffectInstance.update, which keeps a longer, weaker effect hidden beneath a
        // stronger one and brings it back when the stronger ends.
        if (old != null && !replaces(instance, old)) return false;
        activeEffects.put(effect, instance);
        effect.addAttributeModifiers(this, instance.getAmplifier());
        return true;
    }

    private static boolean replaces(MobEffectInstance next, MobEffectInstance old) {
        if (next.getAmplifier() != old.getAmplifier()) return next.getAmplifier() > old.getAmplifier();
        if (old.isInfiniteDuration()) return false;
        return next.isInfiniteDuration() || next.getDuration() > old.getDuration();
    }

    /** NeoForge's MobEffectEvent.Remove may cancel the removal. */
    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance instance = activeEffects.get(effect.value());
        if (instance == null) return false;
        if (NeoForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect, instance)).isCanceled()) return false;
        activeEffects.remove(effect.value());
        effect.value().removeAttributeModifiers(this);
        return true;
    }

    private void tickEffects(ServerLevel level) {
        for (MobEffectInstance instance : List.copyOf(activeEffects.values())) {
            if (activeEffects.get(instance.getEffect().value()) != instance) continue;
            if (!instance.tick(level, this)) {
                // No MobEffectEvent.Expired is posted when an effect runs out, unlike NeoForge.
                activeEffects.remove(instance.getEffect().value());
                instance.getEffect().value().removeAttributeModifiers(this);
            }
        }
    }

    // ---- equipment ----
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    // ---- damage ----
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) { return isInvulnerableToBase(source); }

    /**
     * The damage path: invulnerability, LivingIncomingDamageEvent (cancellable), the hurt cooldown, then
     * actuallyHurt (LivingDamageEvent.Pre/Post), knockback from the attacker and death.
     */
    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        if (source.is(DamageTypeTags.IS_FIRE) && hasEffect(MobEffects.FIRE_RESISTANCE)) return false;
        DamageContainer container = new DamageContainer(source, amount);
        damageContainers.push(container);
        try {
            if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, container)).isCanceled()) return false;
            amount = Math.max(0.0F, container.getNewDamage());
            boolean fresh = true;
            if (invulnerableTime > 10 && !source.is(DamageTypeTags.BYPASSES_COOLDOWN)) {
                if (amount <= lastHurt) return false;
                actuallyHurt(level, source, amount - lastHurt);
                lastHurt = amount;
                fresh = false;
            } else {
                lastHurt = amount;
                invulnerableTime = container.getPostAttackInvulnerabilityTicks();
                actuallyHurt(level, source, amount);
                hurtTime = 10;
            }
            if (source.getEntity() instanceof LivingEntity attacker) setLastHurtByMob(attacker);
            if (fresh) {
                hurtMarked = true;
                Vec3 from = source.getSourcePosition();
                // Every fresh hit is knocked back from the source position; the game skips damage
                // types tagged no_knockback and pushes projectile hits along the projectile's
                // path.
                if (from != null) knockback(0.4, from.x - getX(), from.z - getZ());
            }
            // No totem check comes first, unlike the game, where a totem of undying in either hand
            // can stop the death.
            if (isDeadOrDying()) die(source);
            return true;
        } finally {
            damageContainers.pop();
        }
    }

    /** Resistance, LivingDamageEvent.Pre, absorption, health, LivingDamageEvent.Post. */
    protected void actuallyHurt(ServerLevel level, DamageSource source, float amount) {
        if (isInvulnerableTo(level, source)) return;
        DamageContainer container = damageContainers.peek();
        // Only the Resistance effect lowers the damage here; the game also takes off armour and
        // enchantment protection.
        container.setNewDamage(getDamageAfterMagicAbsorb(source, amount));
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(this, container));
        float damage = Math.max(0.0F, container.getNewDamage());
        float absorbed = Math.min(absorption, damage);
        setAbsorptionAmount(absorption - absorbed);
        damage -= absorbed;
        container.setNewDamage(damage);
        if (damage != 0.0F) {
            if (this instanceof Player player) player.causeFoodExhaustion(source.type().exhaustion());
            setHealth(health - damage);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, container));
    }

    protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_EFFECTS)) return amount;
        MobEffectInstance resistance = getEffect(MobEffects.RESISTANCE);
        if (resistance != null && !source.is(DamageTypeTags.BYPASSES_RESISTANCE))
            amount = Math.max(amount * (25 - (resistance.getAmplifier() + 1) * 5) / 25.0F, 0.0F);
        return amount;
    }

    public void knockback(double strength, double x, double z) {
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        double length = Math.sqrt(x * x + z * z);
        // A near-zero direction ends the knockback here, where the game picks a small random
        // direction instead; no LivingKnockBackEvent is posted either.
        if (strength <= 0 || length < 1.0E-5) return;
        needsSync = true;
        Vec3 motion = getDeltaMovement();
        double dx = x / length * strength, dz = z / length * strength;
        setDeltaMovement(motion.x / 2 - dx, onGround() ? Math.min(0.4, motion.y / 2 + strength) : motion.y, motion.z / 2 - dz);
    }

    /** Posts LivingDeathEvent; when no listener cancels it the entity is dead and removed 20 ticks later. */
    public void die(DamageSource source) {
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        if (isRemoved() || dead) return;
        // Only the flag is set and the event broadcast; the game's death also drops loot and
        // experience and credits the killer.
        dead = true;
        level().broadcastEntityEvent(this, (byte) 3);
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
    }

    @Override
    protected void onBelowWorld() {
        if (level() instanceof ServerLevel level) hurtServer(level, damageSources().fellOutOfWorld(), 4.0F);
    }

    @Override
    protected void checkFallDamage(double distance) {
        if (level() instanceof ServerLevel) causeFallDamage(distance, 1.0F, damageSources().fall());
    }

    /** NeoForge's LivingFallEvent may change or cancel the fall; the first 3 blocks (+ jump boost) are free. */
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, damageMultiplier));
        if (event.isCanceled()) return false;
        MobEffectInstance jump = getEffect(MobEffects.JUMP_BOOST);
        // The free distance is fixed here; the game reads it from the SAFE_FALL_DISTANCE
        // attribute, which jump boost raises, and also scales by FALL_DAMAGE_MULTIPLIER.
        double free = 3.0 + (jump == null ? 0 : jump.getAmplifier() + 1);
        int damage = (int) Math.ceil((event.getDistance() - free) * event.getDamageMultiplier());
        return damage > 0 && level() instanceof ServerLevel level && hurtServer(level, source, damage);
    }

    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) return false;
        Vec3 from = getEyePosition(), to = other.getEyePosition();
        if (to.distanceTo(from) > 128.0) return false;
        return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    // ---- ticking and movement ----
    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        if (level() instanceof ServerLevel level) tickEffects(level);
        aiStep();
        if (isDeadOrDying()) tickDeath();
    }

    /** Whether this side simulates the entity (servers do; players are moved by their client). */
    public boolean isEffectiveAi() { return !level().isClientSide(); }

    public void aiStep() {
        if (!isEffectiveAi()) return;
        if (isDeadOrDying()) {
            xxa = zza = yya = 0;
        } else if (level() instanceof ServerLevel level) {
            serverAiStep(level);
        }
        travel(new Vec3(xxa, yya, zza));
        pushEntities();
    }

    protected void serverAiStep(ServerLevel level) {}

    private void pushEntities() {
        if (!isPushable()) return;
        for (Entity other : level().getEntities(this, getBoundingBox(), e -> e.isPushable() && !e.isSpectator())) doPush(other);
    }

    protected void doPush(Entity other) { other.push(this); }

    @Override public boolean isPushable() { return isAlive() && !isSpectator(); }
    @Override public boolean isPickable() { return !isRemoved(); }

    /** Walking with block friction, or swimming with the water/lava drag; gravity from the GRAVITY attribute. */
    public void travel(Vec3 input) {
        double gravity = isNoGravity() ? 0.0 : getAttributeValue(Attributes.GRAVITY);
        if (isInWater() || isInLava()) {
            boolean water = isInWater();
            moveRelative(0.02F, input);
            move(getDeltaMovement());
            Vec3 v = getDeltaMovement();
            if (water) {
                double slow = isSprinting() ? 0.9 : 0.8;
                // Water movement efficiency only eases the drag here; in the game it also raises
                // the 0.02 swim speed toward getSpeed().
                double efficiency = Math.min(1.0, getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY)) * (onGround() ? 1.0 : 0.5);
                if (efficiency > 0) slow += (0.54600006 - slow) * efficiency;
                if (hasEffect(MobEffects.DOLPHINS_GRACE)) slow = 0.96;
                setDeltaMovement(v.x * slow, v.y * 0.8 - (isSprinting() ? 0.0 : gravity / 16.0), v.z * slow);
            } else {
                boolean shallow = getFluidHeight(net.minecraft.tags.FluidTags.LAVA) <= getFluidJumpThreshold();
                setDeltaMovement(v.x * 0.5, v.y * (shallow ? 0.8 : 0.5) - gravity / 4.0, v.z * 0.5);
            }
            return;
        }
        // Friction is fixed at 0.6, the ordinary block value, where the game reads the block
        // underfoot, so ice and slime feel like stone here.
        float friction = onGround() ? 0.6F * 0.91F : 0.91F;
        moveRelative(onGround() ? getSpeed() * (0.21600002F / (0.6F * 0.6F * 0.6F)) : getFlyingSpeed(), input);
        move(getDeltaMovement());
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x * friction, (v.y - gravity) * 0.98, v.z * friction);
        walkAnimation.update((float) Math.min(1.0, Math.sqrt((getX() - xo) * (getX() - xo) + (getZ() - zo) * (getZ() - zo)) * 4.0), 0.4F, 1.0F);
    }

    protected float getFlyingSpeed() { return 0.02F; }

    /** Adds {@code input} (strafe, up, forward), scaled to {@code amount}, turned by the body's yaw. */
    public void moveRelative(float amount, Vec3 input) {
        double lengthSqr = input.x * input.x + input.y * input.y + input.z * input.z;
        if (lengthSqr < 1.0E-7) return;
        double scale = (lengthSqr > 1.0 ? 1.0 / Math.sqrt(lengthSqr) : 1.0) * amount;
        double x = input.x * scale, y = input.y * scale, z = input.z * scale;
        double yaw = Math.toRadians(getYRot()), sin = Math.sin(yaw), cos = Math.cos(yaw);
        Vec3 v = getDeltaMovement();
        setDeltaMovement(v.x + x * cos - z * sin, v.y + y, v.z + z * cos + x * sin);
    }

    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
}
