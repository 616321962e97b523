// Stand-in for the game's BlockEntity (not the game): data attached to one block position, saved through ValueOutput.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;
    protected final BlockPos worldPosition;
    private BlockState blockState;
    protected Level level;
    private boolean remove;
    private DataComponentMap components = DataComponentMap.EMPTY;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        this.type = type;
        this.worldPosition = pos.immutable();
        this.blockState = state;
    }

    public BlockEntityType<?> getType() { return type; }

    public BlockPos getBlockPos() { return worldPosition; }

    public BlockState getBlockState() { return blockState; }

    public void setBlockState(BlockState state) { this.blockState = state; }

    public Level getLevel() { return level; }

    public void setLevel(Level level) { this.level = level; }

    public boolean isRemoved() { return remove; }

    public void setRemoved() { this.remove = true; }

    /** The stand-in saves a level only on request, so a change needs no chunk bookkeeping; subclasses override to react. */
    public void setChanged() {
    }

    protected void saveAdditional(ValueOutput output) {
    }

    protected void loadAdditional(ValueInput input) {
    }

    public void saveCustomOnly(ValueOutput output) { saveAdditional(output); }

    /** Hook for subclasses whose saved keys duplicate their components; the base keeps no such keys. */
    public void removeComponentsFromTag(ValueOutput output) {
    }

    public final CompoundTag saveWithoutMetadata(HolderLookup.Provider registries) {
        TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, registries);
        saveAdditional(output);
        return output.buildResult();
    }

    /**
     * Only loadAdditional runs here, while the game's version also reads the saved components back
     * into the component map.
     */
    public final void loadWithComponents(ValueInput input) { loadAdditional(input); }

    /**
     * Returns the stored map as is, while the game also adds the block entity's implicit
     * components.
     */
    public DataComponentMap collectComponents() { return components; }

    public void setComponents(DataComponentMap components) { this.components = components; }

    public String getNameForReporting() { return getClass().getName() + "@" + worldPosition; }
}
