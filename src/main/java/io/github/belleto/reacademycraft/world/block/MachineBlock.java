package io.github.belleto.reacademycraft.world.block;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/** A machine block: placing it creates the block entity of its type, which holds the machine's storage. */
public class MachineBlock extends Block implements EntityBlock {
    /** A supplier, because the block is registered before its block entity type exists. */
    private final Supplier<? extends BlockEntityType<?>> type;

    public MachineBlock(Properties properties, Supplier<? extends BlockEntityType<?>> type) {
        super(properties);
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return (BlockEntity) type.get().create(pos, state);
    }
}
