/*
 * Holds 1,000 FE and one item slot. The null fluid filter leaves out the tank.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.world.AcademyContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The solar generator: an FE buffer with one item slot. */
public final class SolarGeneratorBlockEntity extends MachineBlockEntity {
    public SolarGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(AcademyContent.SOLAR_ENTITY.get(), pos, state, 1_000, 1, 0, null);
    }
}
