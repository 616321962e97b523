/*
 * Holds 6,000 FE, two item slots and an 8,000 mB tank. The isPhase filter accepts only the phase
 * liquid's source fluid.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.world.AcademyContent;
import io.github.belleto.reacademycraft.world.PhaseContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The phase generator: an FE buffer, an input and an output slot, and a tank of phase liquid. */
public final class PhaseGeneratorBlockEntity extends MachineBlockEntity {
    public PhaseGeneratorBlockEntity(BlockPos pos, BlockState state) {
        super(AcademyContent.PHASE_GEN_ENTITY.get(), pos, state, 6_000, 2, 8_000, PhaseContent::isPhase);
    }
}
