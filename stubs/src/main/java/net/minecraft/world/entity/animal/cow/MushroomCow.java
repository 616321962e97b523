// Stand-in for the game's MushroomCow (not the game): a mooshroom with its red or brown variant, settable as the
// mooshroom-variant component.
package net.minecraft.world.entity.animal.cow;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MushroomCow extends AgeableMob {
    private Variant variant = Variant.RED;

    public MushroomCow(EntityType<? extends MushroomCow> type, Level level) { super(type, level); }

    public Variant getVariant() { return variant; }
    public void setVariant(Variant variant) { this.variant = variant; }

    public <T> void setComponent(DataComponentType<T> type, T value) {
        // Other component types are ignored; the game's entities also apply ones such as a custom
        // name.
        if (type == DataComponents.MOOSHROOM_VARIANT) setVariant((Variant) value);
    }

    public enum Variant {
        RED, BROWN;
    }
}
