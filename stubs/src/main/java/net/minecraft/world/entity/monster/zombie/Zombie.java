// Stand-in for the game's Zombie (not the game): a hostile mob that may break doors, may spawn as a baby, and rolls a
// few attribute bonuses when it spawns or converts.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.resources.Identifier;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;

public class Zombie extends PathfinderMob implements Enemy {
    private static final Identifier RANDOM_SPAWN_BONUS = Identifier.withDefaultNamespace("random_spawn_bonus");
    private static final Identifier LEADER_BONUS = Identifier.withDefaultNamespace("leader_zombie_bonus");
    private boolean canBreakDoors;

    public Zombie(EntityType<? extends Zombie> type, Level level) { super(type, level); }

    public boolean canBreakDoors() { return canBreakDoors; }
    /**
     * Sets the flag unconditionally; the game also adds or removes a door-breaking goal and
     * refuses mobs without ground navigation.
     */
    public void setCanBreakDoors(boolean canBreakDoors) { this.canBreakDoors = canBreakDoors; }

    @Override
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, EntitySpawnReason reason, SpawnGroupData groupData) {
        groupData = super.finalizeSpawn(level, difficulty, reason, groupData);
        if (groupData == null) groupData = new ZombieGroupData(random.nextFloat() < 0.05F, true);
        if (groupData instanceof ZombieGroupData data) setBaby(data.isBaby);
        handleAttributes(difficulty.getSpecialMultiplier(), reason);
        return groupData;
    }

    /** A small random knockback resistance; at higher local difficulty sometimes a leader with more health. */
    private void handleAttributes(float difficulty, EntitySpawnReason reason) {
        bonus(Attributes.KNOCKBACK_RESISTANCE, RANDOM_SPAWN_BONUS, random.nextDouble() * 0.05, AttributeModifier.Operation.ADD_VALUE);
        // The game also rolls a follow-range bonus and a reinforcement-chance bonus here; this
        // stub rolls only these two.
        if (random.nextFloat() < difficulty * 0.05F) {
            bonus(Attributes.MAX_HEALTH, LEADER_BONUS, random.nextDouble() * 3.0 + 1.0, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
            setCanBreakDoors(true);
        }
    }

    private void bonus(net.minecraft.core.Holder<net.minecraft.world.entity.ai.attributes.Attribute> attribute, Identifier id,
                       double amount, AttributeModifier.Operation operation) {
        AttributeInstance instance = getAttribute(attribute);
        if (instance == null) return;
        instance.removeModifier(id);
        // Transient here, so not saved; the game adds these bonuses as permanent modifiers.
        instance.addTransientModifier(new AttributeModifier(id, amount, operation));
    }

    public static class ZombieGroupData implements SpawnGroupData {
        public final boolean isBaby;
        public final boolean canSpawnJockey;

        public ZombieGroupData(boolean isBaby, boolean canSpawnJockey) {
            this.isBaby = isBaby;
            this.canSpawnJockey = canSpawnJockey;
        }
    }
}
