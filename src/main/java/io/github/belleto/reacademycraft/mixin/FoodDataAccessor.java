/*
 * Exposes a generated setter that writes FoodData's exhaustionLevel field directly, with no
 * clamping.
 */
package io.github.belleto.reacademycraft.mixin;

import net.minecraft.world.food.FoodData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(FoodData.class)
public interface FoodDataAccessor {
    @Accessor("exhaustionLevel")
    void academy$setExhaustion(float exhaustion);
}
