/*
 * Holds a 2,000 FE buffer only: the zero slot count and the null filter make the base class leave
 * out the slots and the tank.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.world.AcademyContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The cat engine: an FE buffer only. */
public final class CatEngineBlockEntity extends MachineBlockEntity {
    public CatEngineBlockEntity(BlockPos pos, BlockState state) {
        super(AcademyContent.CAT_ENGINE_ENTITY.get(), pos, state, 2_000, 0, 0, null);
    }
}
