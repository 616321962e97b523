// Stand-in for the game/loader type net.minecraft.world.entity.Entity: not the game, only the members the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public abstract class Entity implements SyncedDataHolder {
    public SynchedEntityData entityData;
    public double fallDistance;
    public boolean horizontalCollision;
    public boolean hurtMarked;
    public int invulnerableTime;
    public boolean needsSync;
    public int tickCount;
    public boolean verticalCollisionBelow;
    public double xo;
    public double xOld;
    public double yo;
    public double yOld;
    public double zo;
    public double zOld;
    public BlockPos blockPosition() { throw new UnsupportedOperationException("stand-in: blockPosition"); }
    public boolean canBeSeenAsEnemy() { throw new UnsupportedOperationException("stand-in: canBeSeenAsEnemy"); }
    public void clearFire() {}
    public void copyPosition(Entity p0) {}
    public DamageSources damageSources() { throw new UnsupportedOperationException("stand-in: damageSources"); }
    protected void defineSynchedData(SynchedEntityData.Builder p0) {}
    public void discard() {}
    public float distanceTo(Entity p0) { throw new UnsupportedOperationException("stand-in: distanceTo"); }
    public double distanceToSqr(double p0, double p1, double p2) { throw new UnsupportedOperationException("stand-in: distanceToSqr"); }
    public double distanceToSqr(Entity p0) { throw new UnsupportedOperationException("stand-in: distanceToSqr"); }
    public double distanceToSqr(Vec3 p0) { throw new UnsupportedOperationException("stand-in: distanceToSqr"); }
    public void ejectPassengers() {}
    public boolean fireImmune() { throw new UnsupportedOperationException("stand-in: fireImmune"); }
    public float getBbWidth() { throw new UnsupportedOperationException("stand-in: getBbWidth"); }
    public AABB getBoundingBox() { throw new UnsupportedOperationException("stand-in: getBoundingBox"); }
    public Component getCustomName() { throw new UnsupportedOperationException("stand-in: getCustomName"); }
    public Vec3 getDeltaMovement() { throw new UnsupportedOperationException("stand-in: getDeltaMovement"); }
    public Component getDisplayName() { throw new UnsupportedOperationException("stand-in: getDisplayName"); }
    public SynchedEntityData getEntityData() { throw new UnsupportedOperationException("stand-in: getEntityData"); }
    public Vec3 getEyePosition() { throw new UnsupportedOperationException("stand-in: getEyePosition"); }
    public Vec3 getEyePosition(float p0) { throw new UnsupportedOperationException("stand-in: getEyePosition"); }
    public double getEyeY() { throw new UnsupportedOperationException("stand-in: getEyeY"); }
    public double getFluidHeight(TagKey<Fluid> p0) { throw new UnsupportedOperationException("stand-in: getFluidHeight"); }
    public double getFluidJumpThreshold() { throw new UnsupportedOperationException("stand-in: getFluidJumpThreshold"); }
    public int getId() { throw new UnsupportedOperationException("stand-in: getId"); }
    public Vec3 getLookAngle() { throw new UnsupportedOperationException("stand-in: getLookAngle"); }
    public Component getName() { throw new UnsupportedOperationException("stand-in: getName"); }
    public CompoundTag getPersistentData() { throw new UnsupportedOperationException("stand-in: getPersistentData"); }
    public Vec3 getPosition(float p0) { throw new UnsupportedOperationException("stand-in: getPosition"); }
    public RandomSource getRandom() { throw new UnsupportedOperationException("stand-in: getRandom"); }
    public Entity.RemovalReason getRemovalReason() { throw new UnsupportedOperationException("stand-in: getRemovalReason"); }
    public SoundSource getSoundSource() { throw new UnsupportedOperationException("stand-in: getSoundSource"); }
    public EntityType<?> getType() { throw new UnsupportedOperationException("stand-in: getType"); }
    public UUID getUUID() { throw new UnsupportedOperationException("stand-in: getUUID"); }
    public Entity getVehicle() { throw new UnsupportedOperationException("stand-in: getVehicle"); }
    public Vec3 getViewVector(float p0) { throw new UnsupportedOperationException("stand-in: getViewVector"); }
    public float getViewXRot(float p0) { throw new UnsupportedOperationException("stand-in: getViewXRot"); }
    public double getX() { throw new UnsupportedOperationException("stand-in: getX"); }
    public float getXRot() { throw new UnsupportedOperationException("stand-in: getXRot"); }
    public double getY() { throw new UnsupportedOperationException("stand-in: getY"); }
    public double getY(double p0) { throw new UnsupportedOperationException("stand-in: getY"); }
    public float getYHeadRot() { throw new UnsupportedOperationException("stand-in: getYHeadRot"); }
    public float getYRot() { throw new UnsupportedOperationException("stand-in: getYRot"); }
    public double getZ() { throw new UnsupportedOperationException("stand-in: getZ"); }
    public void handleEntityEvent(byte p0) {}
    public boolean hasCustomName() { throw new UnsupportedOperationException("stand-in: hasCustomName"); }
    public boolean hurtServer(ServerLevel p0, DamageSource p1, float p2) { throw new UnsupportedOperationException("stand-in: hurtServer"); }
    public boolean ignoreExplosion(Explosion p0) { throw new UnsupportedOperationException("stand-in: ignoreExplosion"); }
    public boolean is(TagKey<EntityType<?>> p0) { throw new UnsupportedOperationException("stand-in: is"); }
    public boolean isAlive() { throw new UnsupportedOperationException("stand-in: isAlive"); }
    public boolean isAlliedTo(Entity p0) { throw new UnsupportedOperationException("stand-in: isAlliedTo"); }
    public boolean isAttackable() { throw new UnsupportedOperationException("stand-in: isAttackable"); }
    public boolean isCustomNameVisible() { throw new UnsupportedOperationException("stand-in: isCustomNameVisible"); }
    public boolean isFallFlying() { throw new UnsupportedOperationException("stand-in: isFallFlying"); }
    public boolean isInFluidType() { throw new UnsupportedOperationException("stand-in: isInFluidType"); }
    public boolean isInLava() { throw new UnsupportedOperationException("stand-in: isInLava"); }
    public boolean isInvisible() { throw new UnsupportedOperationException("stand-in: isInvisible"); }
    public boolean isInvulnerable() { throw new UnsupportedOperationException("stand-in: isInvulnerable"); }
    public boolean isInWater() { throw new UnsupportedOperationException("stand-in: isInWater"); }
    public boolean isNoGravity() { throw new UnsupportedOperationException("stand-in: isNoGravity"); }
    public boolean isOnFire() { throw new UnsupportedOperationException("stand-in: isOnFire"); }
    public boolean isPassenger() { throw new UnsupportedOperationException("stand-in: isPassenger"); }
    public boolean isPickable() { throw new UnsupportedOperationException("stand-in: isPickable"); }
    public boolean isPushable() { throw new UnsupportedOperationException("stand-in: isPushable"); }
    public boolean isRemoved() { throw new UnsupportedOperationException("stand-in: isRemoved"); }
    public boolean isSilent() { throw new UnsupportedOperationException("stand-in: isSilent"); }
    public boolean isSpectator() { throw new UnsupportedOperationException("stand-in: isSpectator"); }
    public boolean isSprinting() { throw new UnsupportedOperationException("stand-in: isSprinting"); }
    public Level level() { throw new UnsupportedOperationException("stand-in: level"); }
    public float maxUpStep() { throw new UnsupportedOperationException("stand-in: maxUpStep"); }
    public void onExplosionHit(Entity p0) {}
    public boolean onGround() { throw new UnsupportedOperationException("stand-in: onGround"); }
    public void onSyncedDataUpdated(EntityDataAccessor<?> p0) {}
    public void playSound(SoundEvent p0, float p1, float p2) {}
    public Vec3 position() { throw new UnsupportedOperationException("stand-in: position"); }
    public void push(Entity p0) {}
    public void push(Vec3 p0) {}
    public RegistryAccess registryAccess() { throw new UnsupportedOperationException("stand-in: registryAccess"); }
    public void saveWithoutId(ValueOutput p0) {}
    public void setCustomName(Component p0) {}
    public void setCustomNameVisible(boolean p0) {}
    public void setDeltaMovement(double p0, double p1, double p2) {}
    public void setDeltaMovement(Vec3 p0) {}
    public void setId(int p0) {}
    public void setInvulnerable(boolean p0) {}
    public void setNoGravity(boolean p0) {}
    public void setOldPosAndRot() {}
    public void setPos(Vec3 p0) {}
    public void setYRot(float p0) {}
    public void snapTo(double p0, double p1, double p2, float p3, float p4) {}
    public boolean startRiding(Entity p0, boolean p1, boolean p2) { throw new UnsupportedOperationException("stand-in: startRiding"); }
    public void stopRiding() {}
    public void teleportTo(double p0, double p1, double p2) {}
    public void tick() {}

    public enum RemovalReason {
        DISCARDED, KILLED;
    }
}
