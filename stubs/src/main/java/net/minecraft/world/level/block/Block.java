// Stand-in for the game's Block (not the game): a block kind with one state (the stand-in's blocks have no state properties).
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class Block extends BlockBehaviour {
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_ALL = UPDATE_NEIGHBORS | UPDATE_CLIENTS;
    private final BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        this.defaultState = new BlockState(this, properties);
    }

    public final BlockState defaultBlockState() { return defaultState; }

    /** Drops a stack as an item entity at the middle of the block, on the server only. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        if (level.isClientSide() || stack.isEmpty()) return;
        // The item lands at the exact block centre here, with no random offset and no check of the
        // tile-drop game rule, unlike the game.
        level.addFreshEntity(new ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
    }

    @Override
    public String toString() { return defaultState.toString(); }

    /** Drops the block's loot at the position; the stand-in has no loot tables: one of the block's own item, if it has one. */
    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        BuiltInRegistries.ITEM.listElements().map(Holder::value)
                .filter(item -> item instanceof BlockItem blockItem && blockItem.getBlock() == state.getBlock())
                .findFirst().ifPresent(item -> popResource(level, pos, new ItemStack(item)));
    }
}
