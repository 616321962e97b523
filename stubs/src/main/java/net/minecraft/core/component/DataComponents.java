// Stand-in for the game/loader type net.minecraft.core.component.DataComponents: not the game, only the members the mod calls.
package net.minecraft.core.component;

import net.minecraft.world.entity.animal.cow.MushroomCow;

public class DataComponents {
    public static DataComponentType<MushroomCow.Variant> MOOSHROOM_VARIANT = null;
}
