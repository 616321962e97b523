// Stand-in for the game/loader type net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.Event;

public class RegisterCapabilitiesEvent extends Event {
    public <T,C,BE> void registerBlockEntity(BlockCapability<T,C> p0, BlockEntityType<BE> p1, ICapabilityProvider<? super BE,C,T> p2) {}
    public <T,C> void registerItem(ItemCapability<T,C> p0, ICapabilityProvider<ItemStack,C,T> p1, ItemLike... p2) {}
}
