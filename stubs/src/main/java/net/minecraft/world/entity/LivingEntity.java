// Stand-in for the game/loader type net.minecraft.world.entity.LivingEntity: not the game, only the members the mod calls.
package net.minecraft.world.entity;

import java.util.Collection;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    public WalkAnimationState walkAnimation;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public boolean addEffect(MobEffectInstance p0) { throw new UnsupportedOperationException("stand-in: addEffect"); }
    public boolean addEffect(MobEffectInstance p0, Entity p1) { throw new UnsupportedOperationException("stand-in: addEffect"); }
    public boolean canBeAffected(MobEffectInstance p0) { throw new UnsupportedOperationException("stand-in: canBeAffected"); }
    public void die(DamageSource p0) {}
    protected void doPush(Entity p0) {}
    public float getAbsorptionAmount() { throw new UnsupportedOperationException("stand-in: getAbsorptionAmount"); }
    public Collection<MobEffectInstance> getActiveEffects() { throw new UnsupportedOperationException("stand-in: getActiveEffects"); }
    public int getArrowCount() { throw new UnsupportedOperationException("stand-in: getArrowCount"); }
    public AttributeInstance getAttribute(Holder<Attribute> p0) { throw new UnsupportedOperationException("stand-in: getAttribute"); }
    public double getAttributeValue(Holder<Attribute> p0) { throw new UnsupportedOperationException("stand-in: getAttributeValue"); }
    public MobEffectInstance getEffect(Holder<MobEffect> p0) { throw new UnsupportedOperationException("stand-in: getEffect"); }
    public float getHealth() { throw new UnsupportedOperationException("stand-in: getHealth"); }
    public ItemStack getItemBySlot(EquipmentSlot p0) { throw new UnsupportedOperationException("stand-in: getItemBySlot"); }
    public LivingEntity getLastHurtByMob() { throw new UnsupportedOperationException("stand-in: getLastHurtByMob"); }
    public int getLastHurtByMobTimestamp() { throw new UnsupportedOperationException("stand-in: getLastHurtByMobTimestamp"); }
    public int getMaxAirSupply() { throw new UnsupportedOperationException("stand-in: getMaxAirSupply"); }
    public float getMaxHealth() { throw new UnsupportedOperationException("stand-in: getMaxHealth"); }
    public float getVoicePitch() { throw new UnsupportedOperationException("stand-in: getVoicePitch"); }
    public boolean hasEffect(Holder<MobEffect> p0) { throw new UnsupportedOperationException("stand-in: hasEffect"); }
    public boolean hasLineOfSight(Entity p0) { throw new UnsupportedOperationException("stand-in: hasLineOfSight"); }
    public void heal(float p0) {}
    public boolean isBaby() { throw new UnsupportedOperationException("stand-in: isBaby"); }
    public boolean isDeadOrDying() { throw new UnsupportedOperationException("stand-in: isDeadOrDying"); }
    public boolean isInvulnerableTo(ServerLevel p0, DamageSource p1) { throw new UnsupportedOperationException("stand-in: isInvulnerableTo"); }
    public boolean removeEffect(Holder<MobEffect> p0) { throw new UnsupportedOperationException("stand-in: removeEffect"); }
    public void setAbsorptionAmount(float p0) {}
    public void setAirSupply(int p0) {}
    public void setArrowCount(int p0) {}
    public void setHealth(float p0) {}
    public void setItemSlot(EquipmentSlot p0, ItemStack p1) {}
    public void travel(Vec3 p0) {}
}
