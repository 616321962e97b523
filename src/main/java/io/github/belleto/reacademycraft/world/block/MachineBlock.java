/*
 * Places and opens the academy machines. The block creates its block entity through a type
 * supplied after registration. A click with an empty hand opens a menu chosen by the block
 * entity's class, so one block class serves every machine.
 */
package io.github.belleto.reacademycraft.world.block;

import io.github.belleto.reacademycraft.develop.DeveloperMenu;
import io.github.belleto.reacademycraft.world.block.entity.AbilityInterfererBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.NormalDeveloperBlockEntity;
import io.github.belleto.reacademycraft.world.menu.AbilityInterfererMenu;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/** A machine block: placing it creates the block entity of its type, which holds the machine's storage. */
public class MachineBlock extends Block implements EntityBlock {
    /** A supplier, because the block is registered before its block entity type exists. */
    private final Supplier<? extends BlockEntityType<?>> type;

    public MachineBlock(Properties properties, Supplier<? extends BlockEntityType<?>> type) {
        super(properties);
        // The supplier is read in newBlockEntity, never here, because the type may not exist yet.
        this.type = type;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // create returns the type's own entity class, which is cast back to the base type the
        // interface asks for.
        return (BlockEntity) type.get().create(pos, state);
    }

    /** The developers and the interferer open their menu on the server; the other machines have none. */
    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockEntity entity = level.getBlockEntity(pos);
        // Anything else, including a position with no block entity, gets PASS, so the click falls
        // through to other handling.
        if (!(entity instanceof NormalDeveloperBlockEntity) && !(entity instanceof AbilityInterfererBlockEntity)) {
            return InteractionResult.PASS;
        }
        // Only the server opens menus. The client still returns SUCCESS, so both sides treat the
        // click as used.
        if (player instanceof ServerPlayer server) {
            if (entity instanceof NormalDeveloperBlockEntity developer) DeveloperMenu.open(server, developer);
            else AbilityInterfererMenu.open(server, (AbilityInterfererBlockEntity) entity);
        }
        return InteractionResult.SUCCESS;
    }
}
