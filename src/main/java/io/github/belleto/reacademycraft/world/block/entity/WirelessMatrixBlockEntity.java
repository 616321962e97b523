/*
 * Holds two item slots and no energy: an energy capacity of 0 makes the base class leave the FE
 * buffer null.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.world.AcademyContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The wireless matrix: item slots only, no energy. */
public final class WirelessMatrixBlockEntity extends MachineBlockEntity {
    public WirelessMatrixBlockEntity(BlockPos pos, BlockState state) {
        super(AcademyContent.MATRIX_ENTITY.get(), pos, state, 0, 2, 0, null);
    }
}
