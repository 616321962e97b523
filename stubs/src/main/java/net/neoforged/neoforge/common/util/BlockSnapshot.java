// Stand-in for the game/loader type net.neoforged.neoforge.common.util.BlockSnapshot: not the game, only the members the mod calls.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class BlockSnapshot {
    public static BlockSnapshot create(ResourceKey<Level> p0, LevelAccessor p1, BlockPos p2) { throw new UnsupportedOperationException("stand-in: create"); }
    public BlockState getState() { throw new UnsupportedOperationException("stand-in: getState"); }
    public CompoundTag getTag() { throw new UnsupportedOperationException("stand-in: getTag"); }
    public boolean restore(int p0) { throw new UnsupportedOperationException("stand-in: restore"); }
    public boolean restoreBlockEntity(LevelAccessor p0, BlockPos p1) { throw new UnsupportedOperationException("stand-in: restoreBlockEntity"); }
}
