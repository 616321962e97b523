/*
 * Runs all of Consumable.onConsume between AcademyEffects.beginConsume and endConsume, so any code
 * reached while an item is eaten or drunk runs inside that consume scope.
 */
package io.github.belleto.reacademycraft.mixin;

import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.github.belleto.reacademycraft.world.AcademyEffects;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.Consumable;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;

/** Wraps eating/drinking in an AcademyEffects consume scope. */
@Mixin(Consumable.class)
abstract class ConsumableMixin {
    @WrapMethod(method = "onConsume")
    private ItemStack academy$consume(Level level, LivingEntity user, ItemStack stack,
                                      Operation<ItemStack> original) {
        AcademyEffects.beginConsume();
        try {
            return original.call(level, user, stack);
        } finally {
            AcademyEffects.endConsume();
        }
    }
}
