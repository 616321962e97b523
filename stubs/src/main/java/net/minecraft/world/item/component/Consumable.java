// Stand-in for the game's Consumable component (not the game): an item that is eaten or drunk; consuming one uses up
// one item of the stack unless the consumer is a creative player.
package net.minecraft.world.item.component;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record Consumable(float consumeSeconds) {
    public ItemStack onConsume(Level level, LivingEntity user, ItemStack stack) {
        if (!(user instanceof Player player && player.getAbilities().instabuild)) stack.shrink(1);
        return stack;
    }
}
