// Stand-in for the game/loader type net.minecraft.world.level.block.state.BlockState: not the game, only the members the mod calls.
package net.minecraft.world.level.block.state;

import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    public boolean canBeReplaced() { throw new UnsupportedOperationException("stand-in: canBeReplaced"); }
    public boolean canEntityDestroy(BlockGetter p0, BlockPos p1, Entity p2) { throw new UnsupportedOperationException("stand-in: canEntityDestroy"); }
    public boolean canSurvive(LevelReader p0, BlockPos p1) { throw new UnsupportedOperationException("stand-in: canSurvive"); }
    public VoxelShape getCollisionShape(BlockGetter p0, BlockPos p1) { throw new UnsupportedOperationException("stand-in: getCollisionShape"); }
    public float getDestroySpeed(BlockGetter p0, BlockPos p1) { throw new UnsupportedOperationException("stand-in: getDestroySpeed"); }
    public boolean hasBlockEntity() { throw new UnsupportedOperationException("stand-in: hasBlockEntity"); }
    public boolean is(Block p0) { throw new UnsupportedOperationException("stand-in: is"); }
    public boolean isAir() { throw new UnsupportedOperationException("stand-in: isAir"); }
    public void onExplosionHit(ServerLevel p0, BlockPos p1, Explosion p2, BiConsumer<ItemStack,BlockPos> p3) {}
}
