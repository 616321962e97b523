// Stand-in for the loader's LivingUseTotemEvent (not the loader): a totem is about to save a dying entity; cancel
// to let it die.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.ICancellableEvent;

/**
 * The loader's event also names the hand holding the totem; this stub does not.
 */
public class LivingUseTotemEvent extends LivingEvent implements ICancellableEvent {
    private final DamageSource source;
    private final ItemStack totem;

    public LivingUseTotemEvent(LivingEntity entity, DamageSource source, ItemStack totem) {
        super(entity);
        this.source = source;
        this.totem = totem;
    }

    public DamageSource getSource() { return source; }
    public ItemStack getTotem() { return totem; }
}
