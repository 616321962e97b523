// Stand-in for the game's Mob (not the game): target, goals, straight-line navigation and move control, persistence,
// leash, baby flag, no-AI, loot pickup and equipment drop chances.
package net.minecraft.world.entity;

import java.util.EnumMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    protected final PathNavigation navigation;
    protected final MoveControl moveControl;
    private LivingEntity target;
    private boolean persistenceRequired, baby, canPickUpLoot, noAi;
    private Entity leashHolder;
    private DropChances dropChances = new DropChances(new EnumMap<>(EquipmentSlot.class));

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.moveControl = new MoveControl(this);
    }

    /**
     * The game's version also adds FOLLOW_RANGE.
     */
    public static AttributeSupplier.Builder createMobAttributes() { return createLivingAttributes(); }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public PathNavigation getNavigation() { return navigation; }
    public MoveControl getMoveControl() { return moveControl; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean canPickUpLoot() { return canPickUpLoot; }
    public void setCanPickUpLoot(boolean canPickUpLoot) { this.canPickUpLoot = canPickUpLoot; }
    public DropChances getDropChances() { return dropChances; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances = dropChances.withEquipmentChance(slot, chance); }
    @Override public boolean isBaby() { return baby; }
    public void setBaby(boolean baby) { this.baby = baby; }

    public boolean isNoAi() { return noAi; }
    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    public Entity getLeashHolder() { return leashHolder; }
    public boolean isLeashed() { return leashHolder != null; }
    public void setLeashedTo(Entity holder, boolean broadcast) { leashHolder = holder; }
    public void removeLeash() { leashHolder = null; }

    /** Sets up a freshly spawned mob; the group data is handed on to the next mob of the same spawn group. */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        // Returns the group data untouched; the game's version also adds a random follow-range
        // bonus and may make the mob left-handed.
        return groupData;
    }

    /** Navigation, the mob's own AI step, then the move control turns the wanted position into walking input. */
    @Override
    protected void serverAiStep(ServerLevel level) {
        if (isNoAi()) return;
        // The goal selector is not ticked in this step, so added goals do not run; the game ticks
        // its target and goal selectors before navigation.
        navigation.tick();
        customServerAiStep(level);
        moveControl.tick();
    }

    protected void customServerAiStep(ServerLevel level) {}
}
