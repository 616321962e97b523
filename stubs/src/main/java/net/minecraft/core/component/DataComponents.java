// Stand-in for the game's DataComponents (not the game): vanilla component kinds the mod sets.
package net.minecraft.core.component;

import net.minecraft.world.entity.animal.cow.MushroomCow;

public final class DataComponents {
    /**
     * No codecs here; the game's is saved and synced.
     */
    public static final DataComponentType<MushroomCow.Variant> MOOSHROOM_VARIANT = DataComponentType.<MushroomCow.Variant>builder().build();

    private DataComponents() {}
}
