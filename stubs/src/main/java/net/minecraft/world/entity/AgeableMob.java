// Stand-in for the game's AgeableMob (not the game): negative age is a baby growing up, positive a breeding cooldown.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    private int age;

    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    public int getAge() { return age; }
    public void setAge(int age) { this.age = age; }
    @Override public boolean isBaby() { return age < 0; }
    @Override public void setBaby(boolean baby) { setAge(baby ? -24000 : 0); }

    @Override
    protected void serverAiStep(ServerLevel level) {
        super.serverAiStep(level);
        // Ages without the adult-boundary hook that the game's setAge runs when a baby grows up.
        if (age < 0) age++;
        else if (age > 0) age--;
    }
}
