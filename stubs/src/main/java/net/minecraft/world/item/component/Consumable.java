// Stand-in for the game's Consumable component (not the game): an item that is eaten or drunk; consuming one uses up
// one item of the stack unless the consumer is a creative player. One that clears effects (as milk does) then
// removes each of the consumer's effects.
package net.minecraft.world.item.component;

import java.util.ArrayList;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public record Consumable(float consumeSeconds, boolean clearsEffects) {
    public ItemStack onConsume(Level level, LivingEntity user, ItemStack stack) {
        if (!(user instanceof Player player && player.getAbilities().instabuild)) stack.shrink(1);
        // Removing effects is the only outcome here, while the game also plays the consume sound
        // and runs the component's listed consume effects.
        if (clearsEffects) for (MobEffectInstance effect : new ArrayList<>(user.getActiveEffects())) user.removeEffect(effect.getEffect());
        return stack;
    }
}
