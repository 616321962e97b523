// Stand-in for the game/loader type net.minecraft.world.item.ItemStack: not the game, only the members the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.capabilities.ItemCapability;

public final class ItemStack {
    protected ItemStack() {}
    public ItemStack(ItemLike p0) {}
    public static Codec<ItemStack> CODEC = null;
    public static ItemStack EMPTY = null;
    public static Codec<ItemStack> OPTIONAL_CODEC = null;
    public void applyComponents(DataComponentMap p0) {}
    public ItemStack copyAndClear() { throw new UnsupportedOperationException("stand-in: copyAndClear"); }
    public <T,C> T getCapability(ItemCapability<T,C> p0, C p1) { throw new UnsupportedOperationException("stand-in: getCapability"); }
    public int getCount() { throw new UnsupportedOperationException("stand-in: getCount"); }
    public Item getItem() { throw new UnsupportedOperationException("stand-in: getItem"); }
    public boolean isEmpty() { throw new UnsupportedOperationException("stand-in: isEmpty"); }
    public void shrink(int p0) {}
}
