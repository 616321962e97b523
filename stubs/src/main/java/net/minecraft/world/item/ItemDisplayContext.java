// Stand-in for the game's ItemDisplayContext (not the game): where an item is drawn; saved by its lower-case name.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.Locale;

public enum ItemDisplayContext {
    NONE, THIRD_PERSON_LEFT_HAND, THIRD_PERSON_RIGHT_HAND, FIRST_PERSON_LEFT_HAND, FIRST_PERSON_RIGHT_HAND, HEAD, GUI,
    GROUND, FIXED, ON_SHELF;

    /**
     * Hand contexts are saved as third_person_left_hand here, while the game writes
     * thirdperson_lefthand.
     */
    public static final Codec<ItemDisplayContext> CODEC = Codec.STRING.xmap(
            name -> valueOf(name.toUpperCase(Locale.ROOT)), context -> context.name().toLowerCase(Locale.ROOT));
}
