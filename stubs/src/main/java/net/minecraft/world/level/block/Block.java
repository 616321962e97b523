// Stand-in for the game/loader type net.minecraft.world.level.block.Block: not the game, only the members the mod calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Block {
    public static int UPDATE_ALL = 0;
    public static int UPDATE_CLIENTS = 0;
    public static void popResource(Level p0, BlockPos p1, ItemStack p2) {}
}
