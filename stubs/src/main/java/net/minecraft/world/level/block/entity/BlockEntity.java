// Stand-in for the game/loader type net.minecraft.world.level.block.entity.BlockEntity: not the game, only the members the mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueOutput;

public abstract class BlockEntity {
    public DataComponentMap collectComponents() { throw new UnsupportedOperationException("stand-in: collectComponents"); }
    public BlockPos getBlockPos() { throw new UnsupportedOperationException("stand-in: getBlockPos"); }
    public BlockState getBlockState() { throw new UnsupportedOperationException("stand-in: getBlockState"); }
    public Level getLevel() { throw new UnsupportedOperationException("stand-in: getLevel"); }
    public String getNameForReporting() { throw new UnsupportedOperationException("stand-in: getNameForReporting"); }
    public BlockEntityType<?> getType() { throw new UnsupportedOperationException("stand-in: getType"); }
    public void removeComponentsFromTag(ValueOutput p0) {}
    public void saveCustomOnly(ValueOutput p0) {}
}
