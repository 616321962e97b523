// Stand-in for the game's BlockState (not the game): the one state of a block, answering from its properties.
package net.minecraft.world.level.block.state;

import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.level.Level;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.InteractionResult;
import java.util.function.BiConsumer;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final Block block;
    private final BlockBehaviour.Properties properties;

    public BlockState(Block block, BlockBehaviour.Properties properties) {
        this.block = block;
        this.properties = properties;
    }

    public Block getBlock() { return block; }

    public boolean is(Block other) { return block == other; }

    public boolean isAir() { return properties.air; }

    public boolean canBeReplaced() { return properties.replaceable; }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) { return properties.destroyTime; }

    public float getExplosionResistance() { return properties.explosionResistance; }

    public int getLightEmission() { return properties.lightEmission; }

    public FluidState getFluidState() { return properties.fluid.defaultFluidState(); }

    public boolean hasBlockEntity() { return block instanceof EntityBlock; }

    /**
     * Only a full cube or nothing: the game asks the block for its shape, so slabs, stairs and
     * similar blocks collide only partly there.
     */
    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    /** The stand-in's blocks need no support, so every one survives wherever it is placed. */
    public boolean canSurvive(LevelReader level, BlockPos pos) { return true; }

    /** Unbreakable blocks (negative destroy speed) also withstand entities. */
    public boolean canEntityDestroy(BlockGetter level, BlockPos pos, Entity entity) { return properties.destroyTime >= 0.0F; }

    /** The block is blown away; the stand-in has no loot tables, so nothing reaches {@code drops}. */
    public void onExplosionHit(ServerLevel level, BlockPos pos, Explosion explosion, BiConsumer<ItemStack, BlockPos> drops) {
        // The explosion is ignored: the game keeps the block when the explosion only triggers
        // blocks, while this stub clears it for every explosion.
        if (!isAir()) level.setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Override
    public String toString() { return "Block{" + (properties.id == null ? "unnamed" : properties.id.identifier()) + "}"; }

    /** A player's right click on this block at the hit position. */
    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
        return block.useWithoutItem(this, level, hit.getBlockPos(), player, hit);
    }
}
