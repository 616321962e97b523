// Stand-in for the loader's BlockSnapshot (not the loader): a block state and its block entity data at one position,
// taken before a change so the change can be undone.
package net.neoforged.neoforge.common.util;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;

public class BlockSnapshot {
    private final ResourceKey<Level> dimension;
    private final Level level;
    private final BlockPos pos;
    private final BlockState state;
    private final CompoundTag tag;

    private BlockSnapshot(ResourceKey<Level> dimension, Level level, BlockPos pos, BlockState state, CompoundTag tag) {
        this.dimension = dimension;
        this.level = level;
        this.pos = pos;
        this.state = state;
        this.tag = tag;
    }

    public static BlockSnapshot create(ResourceKey<Level> dimension, LevelAccessor level, BlockPos pos) {
        Level at = (Level) level;
        BlockEntity be = at.getBlockEntity(pos);
        return new BlockSnapshot(dimension, at, pos.immutable(), at.getBlockState(pos),
                be == null ? null : be.saveWithoutMetadata(at.registryAccess()));
    }

    public ResourceKey<Level> getDimension() { return dimension; }
    public BlockPos getPos() { return pos; }
    public BlockState getState() { return state; }

    /** The saved block entity data, or null when there was no block entity. */
    public CompoundTag getTag() { return tag; }

    /** Puts the saved state (and block entity data) back; false when the state was already there or the write failed. */
    public boolean restore(int flags) {
        if (level.getBlockState(pos) == state || !level.setBlock(pos, state, flags)) return false;
        restoreBlockEntity(level, pos);
        return true;
    }

    /** Loads the saved block entity data into the block entity now at {@code pos}; false when there is none to load. */
    public boolean restoreBlockEntity(LevelAccessor level, BlockPos pos) {
        BlockEntity be = tag == null ? null : ((Level) level).getBlockEntity(pos);
        if (be == null) return false;
        be.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, ((Level) level).registryAccess(), tag));
        be.setChanged();
        return true;
    }
}
