/*
 * Serves both developer types. The capacity depends on the type passed in, which each registration
 * lambda supplies.
 */
package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.world.AcademyContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** Both developers: an FE buffer, larger in the advanced one. The type tells them apart. */
public final class NormalDeveloperBlockEntity extends MachineBlockEntity {
    public NormalDeveloperBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // The advanced type gets 200,000 FE and any other type 50,000. Neither has slots or a
        // tank.
        super(type, pos, state, type == AcademyContent.DEV_ADVANCED_ENTITY.get() ? 200_000 : 50_000, 0, 0, null);
    }
}
