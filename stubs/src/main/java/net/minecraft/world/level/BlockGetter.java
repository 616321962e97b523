// Stand-in for the game/loader type net.minecraft.world.level.BlockGetter: not the game, only the members the mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;

public interface BlockGetter {
    public default BlockHitResult clip(ClipContext p0) { throw new UnsupportedOperationException("stand-in: clip"); }
    public default BlockEntity getBlockEntity(BlockPos p0) { throw new UnsupportedOperationException("stand-in: getBlockEntity"); }
    public default BlockState getBlockState(BlockPos p0) { throw new UnsupportedOperationException("stand-in: getBlockState"); }
    public default FluidState getFluidState(BlockPos p0) { throw new UnsupportedOperationException("stand-in: getFluidState"); }
}
