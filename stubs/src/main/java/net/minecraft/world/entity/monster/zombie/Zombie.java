// Stand-in for the game/loader type net.minecraft.world.entity.monster.zombie.Zombie: not the game, only the members the mod calls.
package net.minecraft.world.entity.monster.zombie;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.SpawnGroupData;

public class Zombie extends Mob {
    public boolean canBreakDoors() { throw new UnsupportedOperationException("stand-in: canBreakDoors"); }
    public void setCanBreakDoors(boolean p0) {}

    public static class ZombieGroupData implements SpawnGroupData {
        protected ZombieGroupData() {}
        public ZombieGroupData(boolean p0, boolean p1) {}
    }
}
