// Stand-in for the game/loader type net.minecraft.world.entity.animal.cow.MushroomCow: not the game, only the members the mod calls.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.AgeableMob;

public class MushroomCow extends AgeableMob {
    public MushroomCow.Variant getVariant() { throw new UnsupportedOperationException("stand-in: getVariant"); }
    public <T> void setComponent(DataComponentType<T> p0, T p1) {}

    public enum Variant {
        BROWN, RED;
    }
}
