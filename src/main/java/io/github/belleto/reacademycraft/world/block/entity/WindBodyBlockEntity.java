/*
 * Holds 20,000 FE and one item slot, with no tank because the fluid filter is null.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.world.AcademyContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** The wind generator's body: an FE buffer, and a slot whose item is the fan it turns. */
public final class WindBodyBlockEntity extends MachineBlockEntity {
    public WindBodyBlockEntity(BlockPos pos, BlockState state) {
        super(AcademyContent.WIND_BODY_ENTITY.get(), pos, state, 20_000, 1, 0, null);
    }
}
