// Stand-in for the game/loader type net.minecraft.world.entity.monster.Creeper: not the game, only the members the mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.Mob;

public class Creeper extends Mob {
    public static EntityDataAccessor<Boolean> DATA_IS_POWERED = null;
    public boolean isPowered() { throw new UnsupportedOperationException("stand-in: isPowered"); }
}
