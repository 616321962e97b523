// Stand-in for the game/loader type net.minecraft.world.item.BlockItem: not the game, only the members the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.storage.TagValueOutput;

public class BlockItem {
    public static void setBlockEntityData(ItemStack p0, BlockEntityType<?> p1, TagValueOutput p2) {}
}
