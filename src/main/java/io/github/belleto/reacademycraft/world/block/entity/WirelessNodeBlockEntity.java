package io.github.belleto.reacademycraft.world.block.entity;

import io.github.belleto.reacademycraft.world.AcademyContent;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** A wireless node: an FE buffer with one item slot, and the name the developer screen shows. */
public final class WirelessNodeBlockEntity extends MachineBlockEntity {
    private String name = "Unnamed";

    public WirelessNodeBlockEntity(BlockPos pos, BlockState state) {
        super(AcademyContent.NODE_ENTITY.get(), pos, state, 15_000, 1, 0, null);
    }

    public String nodeName() {
        return name;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putString("name", name);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        name = input.getStringOr("name", name);
    }
}
