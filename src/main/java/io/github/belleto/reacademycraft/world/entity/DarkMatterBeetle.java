package io.github.belleto.reacademycraft.world.entity;

import io.github.belleto.reacademycraft.client.ClientDarkBeetleSummon;
import io.github.belleto.reacademycraft.client.ClientDarkBeetles;
import io.github.belleto.reacademycraft.skill.DarkMatterBeetles;
import io.github.belleto.reacademycraft.skill.HeavenEffects;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.world.AcademyContent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.fluids.FluidType;

/**
 * Dark Matter Beetle - a summoned fighter bound to its owner: melee bite, dash and
 * ranged shot. Beetles of the same owner never hurt each other or the owner, and the
 * owner's proficiency scales their health, speed and damage.
 */
public final class DarkMatterBeetle extends PathfinderMob {
    private static final EntityDataAccessor<Optional<EntityReference<LivingEntity>>> OWNER =
        SynchedEntityData.defineId(DarkMatterBeetle.class, EntityDataSerializers.OPTIONAL_LIVING_ENTITY_REFERENCE);
    private static final EntityDataAccessor<Boolean> FLYING =
        SynchedEntityData.defineId(DarkMatterBeetle.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Byte> ATTACK_KIND =
        SynchedEntityData.defineId(DarkMatterBeetle.class, EntityDataSerializers.BYTE);
    private static final EntityDataAccessor<Integer> ATTACK_SERIAL =
        SynchedEntityData.defineId(DarkMatterBeetle.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> EMERGE =
        SynchedEntityData.defineId(DarkMatterBeetle.class, EntityDataSerializers.INT);

    /** Length of the emerge phase in ticks. */
    public static final int EMERGE_TICKS = 12;

    /** Entity event: beetle recalled. */
    public static final byte EVENT_RECALL = 101;

    public static final byte ATTACK_NONE = 0;
    public static final byte ATTACK_MELEE = 1;
    public static final byte ATTACK_DASH = 2;
    public static final byte ATTACK_SHOT = 3;

    /** Projectile launch point in the body frame. */
    public static final Vec3 MUZZLE = new Vec3(0, 1.9635, 2.3764);

    /** Ticks the attack pose holds per strike. */
    public static final int ATTACK_LOCK = 10;
    /** Minimum distance to the target for a dash. */
    public static final double DASH_MIN = 4.0;

    private static final int STUCK_CHECK = 20;
    /** Flight is held this long after flight was wanted or the beetle got stuck. */
    private static final int FLIGHT_HOLD = 40;
    private static final double CATCH_UP = 16.0;
    private static final double CAUGHT_UP = 9.0;
    /** Rest-to-moving hysteresis: once inside REST_DISTANCE, ignore small target motion. */
    private static final double REST_DISTANCE = 1.5;
    private static final double RESUME_DISTANCE = 3.0;

    public enum Contact { CLEAR, BLOCKED, WAITING }

    private static final class Dash {
        final Vec3 direction;
        final double speed;
        final float damage;
        final boolean grounded;
        double left;
        Vec3 last = Vec3.ZERO;
        boolean moving;

        Dash(Vec3 direction, double speed, double left, float damage, boolean grounded) {
            this.direction = direction;
            this.speed = speed;
            this.left = left;
            this.damage = damage;
            this.grounded = grounded;
        }
    }

    /** Recent attackers with the game time of their last hit. Insertion order is
     *  recency order; the oldest entry is dropped beyond 16. */
    private final Map<LivingEntity, Long> attackers = new LinkedHashMap<>();

    @Nullable private DarkMatterBeetles.Party party;
    @Nullable private LivingEntity target;
    @Nullable private Dash dash;

    private int meleeCooldown;
    private int dashCooldown;
    private int shotCooldown;
    /** Attack-pose lock - no new attack starts until it lapses. */
    private int actionTicks;
    private int flightHold;
    /** Pathfinding refresh cadence while grounded. */
    private int repath;
    /** Periodic stuck detector. */
    private int stuckClock;
    private int stuckTicks;
    private boolean catchingUp;
    /** Holding position on the seat; the gap between REST_DISTANCE and RESUME_DISTANCE
     *  keeps the beetle from jittering around it. */
    private boolean resting;
    private boolean returning;
    private Vec3 stuckFrom = Vec3.ZERO;

    public int farTicks;

    public DarkMatterBeetle(EntityType<? extends DarkMatterBeetle> type, Level level) {
        super(type, level);
        setPersistenceRequired();
    }

    @EventBusSubscriber(modid = "academy")
    public static final class Registration {
        private Registration() {}

        @SubscribeEvent
        public static void attributes(EntityAttributeCreationEvent event) {
            event.put(AcademyContent.DARK_MATTER_BEETLE.get(), DarkMatterBeetle.attributes().build());
        }
    }

    public static AttributeSupplier.Builder attributes() {
        return Mob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 100.0)
            .add(Attributes.MOVEMENT_SPEED, 0.25)
            .add(Attributes.KNOCKBACK_RESISTANCE, 0.6)
            // Walks up cover instead of stopping dead at it.
            .add(Attributes.STEP_HEIGHT, 1.0);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(OWNER, Optional.empty());
        builder.define(FLYING, false);
        builder.define(ATTACK_KIND, ATTACK_NONE);
        builder.define(ATTACK_SERIAL, 0);
        builder.define(EMERGE, 0);
    }

    /** Ticks left in the emerge phase (0 = fully formed). */
    public int emergeLeft() { return entityData.get(EMERGE); }

    public boolean emerging() { return emergeLeft() > 0; }

    /** Inert = emerging: no fighting, untargetable, intangible. */
    public boolean inert() { return emerging(); }

    /** Start the emerge phase. */
    public void startEmerging() { entityData.set(EMERGE, EMERGE_TICKS); }

    /** Test hook that completes the emerge phase so the normal beetle AI runs. */
    public void finishEmergingForTest() { entityData.set(EMERGE, 0); }

    /** Client-side ticks since emerging finished, or -1; drives the appear growth in
     *  renderScale. */
    private int appearAge = -1;
    /** Extra render scale factor. */
    public float ghostScale = 1.0f;
    public static final int APPEAR_GROW = 4;

    /** Client ticks since the appear started, or -1 if it has not. */
    public int appearAge() { return appearAge; }

    /** ghostScale times a smoothstep 0.6-to-1 ramp during the first APPEAR_GROW ticks
     *  of the appear. */
    public float renderScale(float partial) {
        float e = ghostScale;
        if (appearAge >= 0 && appearAge < APPEAR_GROW) {
            float k = Mth.clamp((appearAge + partial) / APPEAR_GROW, 0f, 1f);
            // This is a smoothstep of k. For example, k = 0.5 gives 0.5, so the scale is 0.6 + 0.4
            // * 0.5 = 0.8.
            e *= 0.6f + 0.4f * k * k * (3f - 2f * k);
        }
        return e;
    }

    /** Client-only: whether the last synced EMERGE value was still emerging, so the end
     *  of emerging can start the appear growth in onSyncedDataUpdated. */
    private boolean seenEmerging;

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Emerging just ended on the client: start the appear growth.
        if (EMERGE.equals(accessor) && level().isClientSide()) {
            boolean e = emerging();
            // The growth starts only on a change from emerging to formed. A beetle first seen
            // already formed skips it.
            if (!e && seenEmerging) appearAge = 0;
            seenEmerging = e;
        }
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide()) {
            // The count stops at 100, well past APPEAR_GROW, so it never overflows.
            if (appearAge >= 0 && appearAge < 100) appearAge++;
            return;
        }
        int emerge = emergeLeft();
        if (emerge <= 0) return;
        entityData.set(EMERGE, emerge - 1);
        // Emerging finishes this tick.
        if (emerge == 1) {
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.AMETHYST_CLUSTER_BREAK,
                getSoundSource(), 1.0f, 0.8f);
        }
    }

    @Override
    public void handleEntityEvent(byte id) {
        // Recall event: handled by the client-side summon effects.
        if (id == EVENT_RECALL) {
            // Both checks are needed so the client-only class is reached only in a client world on
            // a physical client.
            if (level().isClientSide() && FMLEnvironment.getDist().isClient())
                ClientDarkBeetleSummon.recalled(this);
            return;
        }
        super.handleEntityEvent(id);
    }

    /** Broadcasts the recall event to clients and plays the recall sound. */
    public void announceRecall() {
        if (!(level() instanceof ServerLevel serverLevel)) return;
        serverLevel.broadcastEntityEvent(this, EVENT_RECALL);
        serverLevel.playSound(null, getX(), getY(), getZ(),
            SoundEvents.BEACON_DEACTIVATE, getSoundSource(), 0.6f, 1.6f);
    }

    @Nullable public UUID ownerId() {
        return entityData.get(OWNER).map(EntityReference::getUUID).orElse(null);
    }

    public boolean flying() { return entityData.get(FLYING); }

    public byte attackKind() { return entityData.get(ATTACK_KIND); }

    /** Bumped once per attack so clients can tell a new attack from the previous one. */
    public int attackSerial() { return entityData.get(ATTACK_SERIAL); }

    public boolean isOwnedBy(Entity entity) {
        // With no owner, equals(null) is false, so nothing counts as the owner.
        return entity.getUUID().equals(ownerId());
    }

    /** This beetle, its owner, or another beetle of the same owner. */
    public boolean isFriendly(@Nullable Entity entity) {
        if (entity == null) return false;
        if (entity == this || isOwnedBy(entity)) return true;
        // Two beetles without owners are not friendly, since a null owner never matches.
        return entity instanceof DarkMatterBeetle other
            && ownerId() != null && ownerId().equals(other.ownerId());
    }

    public void bind(DarkMatterBeetles.Party party, UUID owner) {
        this.party = party;
        entityData.set(OWNER, Optional.of(EntityReference.of(owner)));
    }

    /** Health and cooldowns as a tag. */
    public CompoundTag writeState() {
        CompoundTag tag = new CompoundTag();
        tag.putFloat("health", getHealth());
        tag.putInt("melee", meleeCooldown);
        tag.putInt("dash", dashCooldown);
        tag.putInt("shot", shotCooldown);
        return tag;
    }

    public void readState(CompoundTag tag) {
        float health = tag.getFloatOr("health", 0.0f);
        // Non-finite health becomes 1. Otherwise health is clamped to [1, max], so a missing or
        // zero value never restores a dead beetle.
        setHealth(Float.isFinite(health) ? Math.max(1.0f, Math.min(getMaxHealth(), health)) : 1.0f);
        meleeCooldown = Math.max(0, tag.getIntOr("melee", 0));
        dashCooldown = Math.max(0, tag.getIntOr("dash", 0));
        shotCooldown = Math.max(0, tag.getIntOr("shot", 0));
    }

    // - Fighting -------------------------------------------------------

    /** Re-derives the health cap from proficiency. */
    public void applyMaxHealth(float proficiency) {
        AttributeInstance max = getAttribute(Attributes.MAX_HEALTH);
        // The base value is written only when it changes. Health is then clamped down to the new
        // cap.
        if (max != null && max.getBaseValue() != DarkMatterBeetles.maxHealth(proficiency))
            max.setBaseValue(DarkMatterBeetles.maxHealth(proficiency));
        if (getHealth() > getMaxHealth()) setHealth(getMaxHealth());
    }

    public void noteAttacker(LivingEntity attacker) {
        // Removing before putting moves a repeat attacker to the end. The 17th distinct attacker
        // pushes out the first one.
        attackers.remove(attacker);
        attackers.put(attacker, level().getGameTime());
        if (attackers.size() > 16) {
            var iterator = attackers.keySet().iterator();
            iterator.next();
            iterator.remove();
        }
    }

    public Map<LivingEntity, Long> attackers() { return attackers; }

    @Nullable public LivingEntity currentTarget() { return target; }

    public boolean returning() { return returning; }

    public boolean dashing() { return dash != null; }

    public int meleeCooldown() { return meleeCooldown; }

    public int dashCooldown() { return dashCooldown; }

    public int shotCooldown() { return shotCooldown; }

    /** Test hook: clears the action lock and all cooldowns. */
    public void resetCooldownsForTest() {
        actionTicks = shotCooldown = dashCooldown = meleeCooldown = 0;
    }

    /** Damage nobody dealt, such as walls, falls or cactus. Magic, wither, explosions
     *  and invulnerability-bypassing damage do not count. */
    public static boolean environmental(DamageSource source) {
        if (source.getEntity() != null || source.getDirectEntity() != null) return false;
        if (source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return false;
        if (source.is(DamageTypeTags.IS_EXPLOSION)) return false;
        return !(source.is(DamageTypes.MAGIC) || source.is(DamageTypes.INDIRECT_MAGIC)
            || source.is(DamageTypes.WITHER));
    }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        // While emerging, only damage that bypasses invulnerability gets through.
        if (inert() && !source.is(DamageTypeTags.BYPASSES_INVULNERABILITY)) return true;
        // Friendly fire off.
        return isFriendly(source.getEntity()) || isFriendly(source.getDirectEntity())
            || environmental(source) || super.isInvulnerableTo(level, source);
    }

    @Override
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
        return !inert() && !isFriendly(source) && super.addEffect(effect, source);
    }

    /** No shoving the friends. */
    @Override
    public void push(Entity entity) {
        if (!inert() && !isFriendly(entity)) super.push(entity);
    }

    @Override
    protected void doPush(Entity entity) {
        if (!inert() && !isFriendly(entity)) super.doPush(entity);
    }

    @Override
    public boolean isPushable() {
        return !inert() && super.isPushable();
    }

    @Override
    public boolean canBeSeenAsEnemy() {
        return !inert() && super.canBeSeenAsEnemy();
    }

    @Override
    public boolean isAttackable() {
        return !inert() && super.isAttackable();
    }

    /** Inert beetles do not move. */
    @Override
    public void travel(Vec3 movement) {
        if (inert()) {
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        super.travel(movement);
    }

    /** The owner's client does not pick its own beetles. */
    @Override
    public boolean isPickable() {
        if (inert()) return false;
        if (level().isClientSide() && FMLEnvironment.getDist().isClient()
            && ClientDarkBeetles.isLocalPlayer(ownerId())) return false;
        return super.isPickable();
    }

    /** No fall damage. */
    public boolean causeFallDamage(double fallDistance, float damageMultiplier, DamageSource source) { return false; }
    public boolean canDrownInFluidType(FluidType type) { return false; }
    public boolean canTeleport(Level from, Level to) { return false; }
    public boolean canBeLeashed() { return false; }
    /** No loot. */
    protected boolean shouldDropLoot(ServerLevel level) { return false; }
    public boolean shouldDropExperience() { return false; }
    /** Never despawns for distance. */
    public boolean removeWhenFarAway(double distanceToClosestPlayer) { return false; }

    // - AI -------------------------------------------------------------

    @Override
    protected void customServerAiStep(ServerLevel level) {
        super.customServerAiStep(level);
        // An unbound or still-emerging beetle stands still and has no AI.
        if (party == null || inert()) {
            getNavigation().stop();
            return;
        }
        ServerPlayer owner = party.player();
        float p = DarkMatterBeetles.proficiency(owner);

        if (meleeCooldown > 0) meleeCooldown--;
        if (dashCooldown > 0) dashCooldown--;
        if (shotCooldown > 0) shotCooldown--;
        // The pose goes back to ATTACK_NONE only after the lock runs out and no dash is active. A
        // dash clears its own pose when it ends.
        if (actionTicks > 0 && --actionTicks == 0 && dash == null)
            entityData.set(ATTACK_KIND, ATTACK_NONE);

        // While a dash runs it owns the whole AI step. Target choice, following and keepApart are
        // all skipped until it ends.
        if (dash != null) {
            tickDash();
            return;
        }

        act(owner, p);
        keepApart(owner);
    }

    private void act(ServerPlayer owner, float p) {
        // A dead owner or one in another level: distances are meaningless, so stop.
        if (!owner.isAlive() || owner.level() != level()) {
            getNavigation().stop();
            // On the ground, vertical speed is kept so gravity still applies. In flight, all
            // motion stops.
            setDeltaMovement(0, flying() ? 0 : getDeltaMovement().y, 0);
            return;
        }
        double toOwner = distanceTo(owner);
        int limit = DarkMatterBeetles.followDistance(owner);

        // Hysteresis: beyond the follow distance, return to the owner and ignore enemies
        // until 4 blocks back inside it.
        if (toOwner > limit) returning = true;
        else if (toOwner <= limit - 4) returning = false;

        if (returning) {
            target = null;
            follow(owner, p, toOwner, true);
            return;
        }

        target = DarkMatterBeetles.chooseTarget(party, this, target);
        if (target == null) {
            follow(owner, p, toOwner, false);
        } else {
            fight(owner, target, p);
        }
    }

    private void follow(ServerPlayer owner, float p, double toOwner, boolean returning) {
        // The beetle starts catching up beyond 16 blocks and stops below 9.
        if (toOwner > CATCH_UP) catchingUp = true;
        else if (toOwner < CAUGHT_UP) catchingUp = false;

        boolean airborne = ownerAirborne(owner);
        Vec3 seat = DarkMatterBeetles.seat(party, this, airborne);
        if (seat == null) {
            // No seat: wait while close, otherwise head for a rough spot near the owner.
            if (toOwner <= CATCH_UP) {
                getNavigation().stop();
                if (flying() && airborne) setDeltaMovement(Vec3.ZERO);
                return;
            }
            seat = DarkMatterBeetles.roughSeat(party, this);
        }

        // Settle on the seat once reached and resume only when it is clearly away again,
        // or when the beetle is crowding the owner.
        double seatDistance = position().distanceTo(seat);
        // 3.5 matches the owner clearance in keepApart, so a beetle crowding the owner always gets
        // up and moves.
        boolean blocking = horizontalDistance(owner) < 3.5;
        if (seatDistance > RESUME_DISTANCE || blocking) {
            resting = false;
        } else if (seatDistance < REST_DISTANCE) {
            resting = true;
        }
        if (resting) {
            getNavigation().stop();
            // A beetle flying beside an airborne owner hovers in place. If the owner is on the
            // ground, the beetle lands.
            if (flying() && airborne) { setDeltaMovement(Vec3.ZERO); return; }
            if (flying()) { setFlying(false); flightHold = 0; }
            return;
        }
        // The beetle flies when returning, when the owner is airborne, or when catching up from
        // far away.
        go(seat, p, returning || airborne || catchingUp);
    }

    private double horizontalDistance(Entity other) {
        return Math.sqrt(Mth.square(getX() - other.getX()) + Mth.square(getZ() - other.getZ()));
    }

    /** Beetles push away from each other and from the owner. */
    private void keepApart(ServerPlayer owner) {
        if (owner.level() != level()) return;
        Vec3 push = Vec3.ZERO;
        // The owner and other beetles push only when within 3 blocks vertically, so beetles on
        // different floors ignore each other.
        if (Math.abs(owner.getY() - getY()) < 3) push = push.add(awayFrom(owner, 3.5, 0.12));
        for (DarkMatterBeetle other : party.members()) {
            if (other != this && Math.abs(other.getY() - getY()) < 3)
                push = push.add(awayFrom(other, 3.0, 0.06));
        }
        // Any call to awayFrom replaces push with a new Vec3, so an all-zero push can still be
        // added here, which has no effect.
        if (push != Vec3.ZERO) setDeltaMovement(getDeltaMovement().add(push));
    }

    /** Horizontal push away from other while closer than clearance. */
    private Vec3 awayFrom(Entity other, double clearance, double strength) {
        double dx = getX() - other.getX();
        double dz = getZ() - other.getZ();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance >= clearance) return Vec3.ZERO;
        if (distance < 0.001) {
            // Same spot: pick a direction from the entity id.
            double angle = getId() * 2.4;
            return new Vec3(Math.cos(angle) * strength, 0, Math.sin(angle) * strength);
        }
        return new Vec3(dx / distance * strength, 0, dz / distance * strength);
    }

    /** Owner is flying, or is off the ground with nothing solid within three blocks below. */
    private boolean ownerAirborne(ServerPlayer owner) {
        if (owner.getAbilities().flying) return true;
        if (owner.onGround()) return false;
        Vec3 feet = owner.position();
        // Fluid.ANY makes water or lava within 3 blocks below count as ground.
        return level().clip(new ClipContext(feet, feet.add(0, -3, 0),
            ClipContext.Block.COLLIDER, ClipContext.Fluid.ANY, this)).getType() == HitResult.Type.MISS;
    }

    /** Flying steers straight toward the point; grounded hands it to the navigator,
     *  re-aimed every 10 ticks. */
    private void go(Vec3 dest, float p, boolean wantAir) {
        // Each tick that wants flight, or is stuck, refreshes the hold. Otherwise the hold drains
        // one tick at a time. A beetle already in the air keeps flying until it touches ground, so
        // it never drops mid-air.
        if (wantAir || stuckTicks > 0) flightHold = FLIGHT_HOLD;
        else if (flightHold > 0) flightHold--;
        boolean fly = flightHold > 0 || (flying() && !onGround());
        setFlying(fly);

        if (fly) {
            getNavigation().stop();
            Vec3 toward = dest.subtract(position());
            double distance = toward.length();
            // The per-second flight speed is divided by 20 ticks and capped at the remaining
            // distance, so the beetle stops on the point instead of overshooting.
            double speed = Math.min(DarkMatterBeetles.flightSpeed(p) / 20.0, distance);
            Vec3 desired = distance < 0.001 ? Vec3.ZERO : toward.scale(speed / distance);
            boolean dive = dest.y < getY() - 1.5;
            Vec3 allowed = desired;
            // Unless diving more than 1.5 blocks, the collision check ignores downward motion, so
            // small descents never break blocks underneath.
            Contact contact = clear(dive ? allowed : new Vec3(allowed.x, Math.max(0.0, allowed.y), allowed.z),
                false, false);
            // Waiting for the break budget: pause. Otherwise climb over a horizontal collision.
            if (contact == Contact.WAITING) {
                allowed = Vec3.ZERO;
            } else if (horizontalCollision && allowed.horizontalDistanceSqr() > 1.0E-6) {
                // When blocked sideways, the beetle rises at full speed while keeping its
                // horizontal motion, which lifts it over the obstacle.
                allowed = new Vec3(allowed.x, speed, allowed.z);
            }
            setDeltaMovement(allowed);
            if (allowed.horizontalDistanceSqr() > 1.0E-6)
                face(position().add(allowed));
        } else {
            AttributeInstance attribute = getAttribute(Attributes.MOVEMENT_SPEED);
            if (attribute != null) attribute.setBaseValue(DarkMatterBeetles.groundAttribute(p));
            if (--repath <= 0 || getNavigation().isDone()) {
                repath = 10;
                getNavigation().moveTo(dest.x, dest.y, dest.z, 1.0);
            }
            // Clear breakable blocks along the navigator's next step.
            if (getMoveControl().hasWanted()) {
                Vec3 step = new Vec3(getMoveControl().getWantedX() - getX(), 0,
                    getMoveControl().getWantedZ() - getZ());
                // This probes only 0.2 blocks ahead in walking mode, so blocks the beetle can step
                // onto are left alone.
                if (step.lengthSqr() > 1.0E-4)
                    clear(step.normalize().scale(0.2), true, true);
            }
        }
        trackStuck(dest);
    }

    private void trackStuck(Vec3 dest) {
        // This check runs once every STUCK_CHECK ticks. The beetle counts as stuck when it is more
        // than 3 blocks from the destination and has moved less than 0.5 since the previous check.
        // Being stuck forces flight in go() and lets the NEAR stance fire.
        if (++stuckClock < STUCK_CHECK) return;
        stuckClock = 0;
        boolean stuck = position().distanceTo(dest) > 3.0 && position().distanceTo(stuckFrom) < 0.5;
        stuckFrom = position();
        stuckTicks = stuck ? STUCK_CHECK : 0;
    }

    private void setFlying(boolean on) {
        if (flying() != on) entityData.set(FLYING, on);
        // Gravity is set on every call, while the synced flag is written only when it changes.
        setNoGravity(on);
    }

    /** Yaw that faces along (dx, dz). */
    private static float yawTo(double dx, double dz) {
        // Minecraft yaw 0 faces +Z. For example, dx = 0 and dz = 1 gives atan2 = 90 degrees, and
        // 90 - 90 = 0.
        return (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0f;
    }

    private void face(Vec3 point) {
        double dx = point.x - getX();
        double dz = point.z - getZ();
        if (dx * dx + dz * dz < 1.0E-6) return;
        float yaw = yawTo(dx, dz);
        setYRot(yaw);
        yBodyRot = yaw;
        yHeadRot = yaw;
    }

    /** Muzzle position in world space, rotated with the body yaw. */
    public Vec3 muzzle() {
        return position().add(MUZZLE.yRot(-yBodyRot * Mth.DEG_TO_RAD));
    }

    private Vec3 muzzleToward(LivingEntity t) {
        double dx = t.getX() - getX();
        double dz = t.getZ() - getZ();
        // The muzzle is placed as if the beetle already faced the target, because fire() turns it
        // first. Otherwise the sight check would use the old heading.
        if (dx * dx + dz * dz < 1.0E-6) return muzzle();
        return position().add(MUZZLE.yRot(-yawTo(dx, dz) * Mth.DEG_TO_RAD));
    }

    private static Vec3 center(LivingEntity entity) {
        return entity.getBoundingBox().getCenter();
    }

    private boolean sees(Vec3 from, LivingEntity t) {
        return level().clip(new ClipContext(from, center(t), ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    private boolean inMelee(LivingEntity t) {
        return getBoundingBox().inflate(1.5).intersects(t.getBoundingBox());
    }

    /** Stance picks the order of the rules:
     *  NEAR  melee > dash > shot (out of dash range or stuck) > chase/hold
     *  MID   melee > dash (not in melee) > shot > chase/hold
     *  FAR   shot > melee (only when cornered) > retreat/chase/hold */
    private void fight(ServerPlayer owner, LivingEntity t, float p) {
        PlayerAbilityData data = DarkMatterBeetles.data(owner);
        DarkMatterBeetles.Stance stance = data == null ? DarkMatterBeetles.Stance.MID : data.getBeetleStance();
        boolean breaks = data != null && data.isBeetleContactBreak();

        Vec3 here = getBoundingBox().getCenter();
        double d = here.distanceTo(center(t));
        boolean idle = actionTicks == 0;
        boolean los = sees(here, t);
        // Overlap alone is not enough. A wall between the boxes stops the bite.
        boolean melee = inMelee(t) && los;
        double dashRange = DarkMatterBeetles.dashRange(p);
        double shotRange = DarkMatterBeetles.shotRange(p);
        boolean canMelee = idle && melee && meleeCooldown == 0;
        boolean canDash = idle && dashCooldown == 0 && d >= DASH_MIN && d <= dashRange
            && (los || breaks);
        boolean canShot = idle && shotCooldown == 0 && d <= shotRange && sees(muzzleToward(t), t);

        switch (stance) {
            case NEAR -> {
                if (canMelee) { strikeMelee(t, p); return; }
                if (canDash) { startDash(t, p); return; }
                // In NEAR, shooting is a fallback used only when the target is out of dash reach
                // or the beetle is stuck.
                if (canShot && (d > dashRange || stuckTicks > 0)) { fire(t, p); return; }
                if (!melee) {
                    go(t.position(), p, wantsFlight(t));
                } else {
                    hold(t);
                }
            }
            case MID -> {
                if (canMelee) { strikeMelee(t, p); return; }
                if (!melee && canDash) { startDash(t, p); return; }
                if (canShot) { fire(t, p); return; }
                // MID holds still within 70% of the dash range while it can see the target,
                // waiting for the dash cooldown instead of walking in.
                if (!melee && !(d <= dashRange * 0.7 && los)) {
                    go(t.position(), p, wantsFlight(t));
                } else {
                    hold(t);
                }
            }
            case FAR -> {
                if (canShot) { fire(t, p); return; }
                Vec3 away = new Vec3(getX() - t.getX(), 0, getZ() - t.getZ());
                // When the target stands on the same spot, the beetle backs off opposite its own
                // look direction.
                away = away.lengthSqr() < 1.0E-4
                    ? getLookAngle().multiply(-1, 0, -1)
                    : away.normalize();
                // Trapped: no room to back off. Leashed: the retreat would leave the follow range.
                boolean trapped = !level().noCollision(this, getBoundingBox().move(away.scale(2)));
                Vec3 retreat = position().add(away.scale(6));
                // The retreat spot must stay inside the same limit - 4 margin that ends returning,
                // so backing off never sets off a return to the owner.
                boolean leashed = owner.position().distanceTo(retreat)
                    > DarkMatterBeetles.followDistance(owner) - 4;
                // Cornered: bite back if possible.
                if ((trapped || leashed) && canMelee) { strikeMelee(t, p); return; }
                // Under half the shot range the beetle backs off. Beyond 80% of the shot range, or
                // without line of sight, it closes in. Between those it holds.
                if (d < shotRange * 0.5 && !trapped && !leashed) {
                    go(retreat, p, flying());
                } else if (d > shotRange * 0.8 || !los) {
                    go(t.position(), p, wantsFlight(t));
                } else {
                    hold(t);
                }
            }
        }
    }

    private boolean wantsFlight(LivingEntity t) {
        return t.getY() - getY() > 2.5 || (flying() && !onGround());
    }

    private void hold(LivingEntity t) {
        getNavigation().stop();
        if (flying()) setDeltaMovement(Vec3.ZERO);
        face(t.position());
    }

    private void begin(byte kind) {
        entityData.set(ATTACK_KIND, kind);
        // Repeating the same kind still changes the serial, so clients replay the animation.
        entityData.set(ATTACK_SERIAL, attackSerial() + 1);
    }

    private void strikeMelee(LivingEntity t, float p) {
        face(t.position());
        meleeCooldown = HeavenEffects.scaledInterval(this, 30);
        actionTicks = ATTACK_LOCK;
        begin(ATTACK_MELEE);
        DarkMatterBeetles.strike(party, this, t, DarkMatterBeetles.meleeDamage(p), true);
    }

    private void fire(LivingEntity t, float p) {
        face(t.position());
        shotCooldown = HeavenEffects.scaledInterval(this, DarkMatterBeetles.shotInterval(p));
        actionTicks = ATTACK_LOCK;
        begin(ATTACK_SHOT);
        Vec3 muzzle = muzzle();
        // Lead the target by its motion over the estimated flight time.
        double flight = muzzle.distanceTo(center(t)) / 3.0;
        DarkMatterBeetles.fire(party, this, muzzle,
            center(t).add(t.getDeltaMovement().scale(flight)), p);
    }

    private void startDash(LivingEntity t, float p) {
        face(t.position());
        getNavigation().stop();
        Vec3 to = center(t).subtract(getBoundingBox().getCenter());
        boolean grounded = !flying();
        // Grounded dashes stay horizontal. A degenerate direction starts no dash and
        // consumes no cooldown.
        if (grounded) to = new Vec3(to.x, 0, to.z);
        // A zero direction cannot be normalized.
        if (to.lengthSqr() < 1.0E-6) return;
        dashCooldown = HeavenEffects.scaledInterval(this, DarkMatterBeetles.dashCooldown(p));
        dash = new Dash(to.normalize(), DarkMatterBeetles.dashSpeed(p) / 20.0,
            DarkMatterBeetles.dashRange(p), DarkMatterBeetles.dashDamage(p), grounded);
        begin(ATTACK_DASH);
    }

    /** Advances the dash one step; the first enemy in the path takes the dash damage
     *  and ends it. */
    private void tickDash() {
        Dash dash = this.dash;
        // The last step is cut to the distance left, so the total travel equals the dash range
        // exactly.
        double step = Math.min(dash.speed, dash.left);
        Vec3 motion = dash.direction.scale(step);

        LivingEntity hit = DarkMatterBeetles.firstEnemy(party, this,
            getBoundingBox().expandTowards(motion).inflate(0.2));
        if (hit != null) {
            DarkMatterBeetles.strike(party, this, hit, dash.damage, true);
            endDash();
            return;
        }

        // Waiting on the break budget pauses the dash; a hard block ends it.
        Contact contact = clear(motion, dash.grounded, false);
        if (contact == Contact.BLOCKED) {
            endDash();
            return;
        }
        if (contact == Contact.WAITING) {
            dash.moving = false;
            setDeltaMovement(Vec3.ZERO);
            return;
        }
        // The dash is treated as stalled when the last moving tick barely changed the position.
        // The flag is cleared while waiting, so the first tick after a pause cannot end the dash.
        if (dash.moving && position().distanceToSqr(dash.last) < 1.0E-4) {
            endDash();
            return;
        }
        dash.moving = true;
        dash.last = position();
        dash.left -= step;
        setDeltaMovement(motion);
        // A tiny leftover such as 1.0E-7 from floating-point subtraction also counts as finished.
        if (dash.left <= 1.0E-6) this.dash = null;
        // Dash range used up: hold the attack pose briefly.
        if (this.dash == null) actionTicks = Math.max(actionTicks, 5);
    }

    private void endDash() {
        dash = null;
        actionTicks = Math.max(actionTicks, 5);
        // Ending a grounded dash keeps vertical speed so the beetle still falls.
        setDeltaMovement(flying() ? Vec3.ZERO : new Vec3(0, getDeltaMovement().y, 0));
    }

    // - Terrain ------------------------------------------------------

    /** Checks the blocks the moved box would enter: breakable ones are broken from the
     *  party's budget (WAITING when it is spent), anything else is BLOCKED. */
    public Contact clear(Vec3 motion, boolean grounded, boolean walking) {
        if (party == null) return Contact.CLEAR;
        // Breaking permission is read once per call and applies to every block in the scan.
        boolean allowed = DarkMatterBeetles.contactBreakAllowed(party, this);

        AABB swept = getBoundingBox().move(motion);
        // Grounded movement can step up, so blocks within step height are ignored while
        // walking or when breaking is not allowed.
        double floor = getBoundingBox().minY
            + (grounded && (walking || !allowed) ? maxUpStep() : 0.0F) + 0.001;
        // Only downward motion checks the whole swept box. Otherwise anything below the floor is
        // ignored, so level or rising movement never breaks the ground.
        double sweptMin = motion.y < -0.001 ? swept.minY : Math.max(swept.minY, floor);
        // Nothing lies between the floor and the top of the swept box, so there is nothing to hit.
        if (sweptMin >= swept.maxY) return Contact.CLEAR;
        AABB verticalFootprint = new AABB(swept.minX, sweptMin, swept.minZ,
            swept.maxX, swept.maxY, swept.maxZ);
        boolean blocked = false;
        boolean waiting = false;

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        // Each upper bound is nudged down by 1.0E-6 so a box that ends exactly on a block face
        // does not reach into the next block. For example, maxX 5.0 gives floor(4.999999) = 4, so
        // only blocks up to x = 4 are checked.
        for (int x = Mth.floor(verticalFootprint.minX); x <= Mth.floor(verticalFootprint.maxX - 1.0E-6); x++)
            for (int y = Mth.floor(verticalFootprint.minY); y <= Mth.floor(verticalFootprint.maxY - 1.0E-6); y++)
                for (int z = Mth.floor(verticalFootprint.minZ); z <= Mth.floor(verticalFootprint.maxZ - 1.0E-6); z++) {
                    pos.set(x, y, z);
                    BlockState state = level().getBlockState(pos);
                    if (state.isAir()) continue;
                    VoxelShape shape = state.getCollisionShape(level(), pos);
                    if (shape.isEmpty() || !intersects(shape, pos, verticalFootprint)) continue;
                    if (allowed && DarkMatterBeetles.mayBreak(party, this, pos, state)) {
                        // With the party budget spent, the block stays in place and the caller is
                        // told to wait rather than stop.
                        if (!DarkMatterBeetles.takeBreak(party)) waiting = true;
                        else ((ServerLevel) level()).destroyBlock(pos.immutable(), false, this);
                    } else {
                        blocked = true;
                    }
                }
        // BLOCKED wins over WAITING. Blocks broken earlier in the same scan stay broken even when
        // the result is BLOCKED.
        return blocked ? Contact.BLOCKED : waiting ? Contact.WAITING : Contact.CLEAR;
    }

    private static boolean intersects(VoxelShape shape, BlockPos pos, AABB box) {
        for (AABB part : shape.toAabbs())
            if (part.move(pos).intersects(box)) return true;
        return false;
    }

    // - Test hooks -----------------------------------------------------

    public void aiStepForTest() {
        customServerAiStep((ServerLevel) level());
    }

    public void chooseForTest() {
        if (party != null) target = DarkMatterBeetles.chooseTarget(party, this, target);
    }

    public void startDashForTest(LivingEntity t, float p) { startDash(t, p); }

    public void fireForTest(LivingEntity t, float p) { fire(t, p); }

    public void meleeForTest(LivingEntity t, float p) { strikeMelee(t, p); }
}
