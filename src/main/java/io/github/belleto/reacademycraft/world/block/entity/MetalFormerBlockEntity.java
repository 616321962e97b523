/*
 * Holds 3,000 FE and two item slots. The zero tank capacity and the null filter leave out the
 * tank.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.world.AcademyContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The metal former: an FE buffer with an input and an output slot. */
public final class MetalFormerBlockEntity extends MachineBlockEntity {
    public MetalFormerBlockEntity(BlockPos pos, BlockState state) {
        super(AcademyContent.METAL_ENTITY.get(), pos, state, 3_000, 2, 0, null);
    }
}
