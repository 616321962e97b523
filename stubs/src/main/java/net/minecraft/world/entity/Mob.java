// Stand-in for the game/loader type net.minecraft.world.entity.Mob: not the game, only the members the mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public GoalSelector goalSelector;
    public boolean canPickUpLoot() { throw new UnsupportedOperationException("stand-in: canPickUpLoot"); }
    public static AttributeSupplier.Builder createMobAttributes() { throw new UnsupportedOperationException("stand-in: createMobAttributes"); }
    protected void customServerAiStep(ServerLevel p0) {}
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor p0, DifficultyInstance p1, EntitySpawnReason p2, SpawnGroupData p3) { throw new UnsupportedOperationException("stand-in: finalizeSpawn"); }
    public DropChances getDropChances() { throw new UnsupportedOperationException("stand-in: getDropChances"); }
    public Entity getLeashHolder() { throw new UnsupportedOperationException("stand-in: getLeashHolder"); }
    public MoveControl getMoveControl() { throw new UnsupportedOperationException("stand-in: getMoveControl"); }
    public PathNavigation getNavigation() { throw new UnsupportedOperationException("stand-in: getNavigation"); }
    public LivingEntity getTarget() { throw new UnsupportedOperationException("stand-in: getTarget"); }
    public boolean isLeashed() { throw new UnsupportedOperationException("stand-in: isLeashed"); }
    public boolean isNoAi() { throw new UnsupportedOperationException("stand-in: isNoAi"); }
    public boolean isPersistenceRequired() { throw new UnsupportedOperationException("stand-in: isPersistenceRequired"); }
    public void removeLeash() {}
    public void setBaby(boolean p0) {}
    public void setCanPickUpLoot(boolean p0) {}
    public void setDropChance(EquipmentSlot p0, float p1) {}
    public void setLeashedTo(Entity p0, boolean p1) {}
    public void setNoAi(boolean p0) {}
    public void setPersistenceRequired() {}
}
