/*
 * Places machine block entities at one shared spot and queries them through NeoForge block
 * capabilities. It checks what each machine accepts and refuses, and that energy, items and fluid
 * survive saving into a fresh block entity. It also checks that transfers only take effect when
 * the outermost transaction commits. Every place() at AT replaces the previous machine, and
 * clearTheSpot removes the block after each test so the next one starts empty.
 */
package io.github.belleto.reacademycraft.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.storage.TagValueInput;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.fluids.FluidStack;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.Transaction;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class MachineCapabilitiesTest {
    /**
     * Every test uses this one position, so placing a machine here replaces whatever was there
     * before.
     */
    private static final BlockPos AT = new BlockPos(-6, 64, -6);
    /**
     * Two different item resources, used to show that a slot already holding one refuses the
     * other.
     */
    private static final ItemResource ONE = ItemResource.of(new ItemStack(MaterialContent.item("factor_meltdowner")));
    private static final ItemResource OTHER = ItemResource.of(new ItemStack(MaterialContent.item("factor_teleporter")));

    @AfterEach
    void clearTheSpot() {
        level().removeBlock(AT, false);
    }

    private static ServerLevel level() {
        return TestGame.host().server.overworld();
    }

    private static EnergyHandler energy(BlockEntity be) {
        // Queries the energy capability through the UP face.
        return level().getCapability(Capabilities.Energy.BLOCK, be.getBlockPos(), be.getBlockState(), be, Direction.UP);
    }

    private static ResourceHandler<ItemResource> items(BlockEntity be) {
        // A null side asks for the unsided item handler.
        return level().getCapability(Capabilities.Item.BLOCK, be.getBlockPos(), be.getBlockState(), be, null);
    }

    @Test
    void fusorTakesEnergyItemsAndPhaseLiquidAndKeepsThemWhenSaved() {
        BlockEntity fusor = TestGame.place(AT, "imag_fusor");
        ResourceHandler<FluidResource> tank =
                level().getCapability(Capabilities.Fluid.BLOCK, AT, fusor.getBlockState(), fusor, Direction.NORTH);
        try (Transaction tx = Transaction.openRoot()) {
            // Offers 5_000 and gets 2_000 back, so the fusor takes at most 2_000 here; the reload
            // below finds exactly 2_000 stored.
            assertEquals(2_000, energy(fusor).insert(5_000, tx));
            assertEquals(5, items(fusor).insert(1, ONE, 5, tx));
            // Water is refused outright; only the phase liquid source fills the tank, which takes
            // all 1_000.
            assertEquals(0, tank.insert(0, FluidResource.of(new FluidStack(Fluids.WATER, 1)), 1_000, tx));
            assertEquals(1_000, tank.insert(0, FluidResource.of(new FluidStack(PhaseContent.SOURCE.get(), 1)), 1_000, tx));
            tx.commit();
        }
        CompoundTag saved = fusor.saveWithoutMetadata(level().registryAccess());
        // Placing again replaces the fusor with a new, empty block entity, as the next line's 0
        // shows. The saved tag is then loaded into it.
        BlockEntity loaded = TestGame.place(AT, "imag_fusor");
        assertEquals(0, AcademyCapabilities.energy(loaded, null).getEnergyStored());
        loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level().registryAccess(), saved));
        assertEquals(2_000, AcademyCapabilities.energy(loaded, null).getEnergyStored());
        assertEquals(5, AcademyCapabilities.items(loaded, null).getStackInSlot(1).getCount());
        // The fluid went in through NORTH and is read back through DOWN, so both faces reach the
        // same tank.
        assertEquals(1_000, AcademyCapabilities.fluids(loaded, Direction.DOWN).getFluidInTank(0).getAmount());

        // Each machine answers only the storages it has.
        BlockEntity engine = TestGame.place(AT, "cat_engine");
        assertNotNull(AcademyCapabilities.energy(engine, null));
        assertNull(AcademyCapabilities.items(engine, null));
        BlockEntity matrix = TestGame.place(AT, "matrix");
        assertNull(AcademyCapabilities.energy(matrix, null));
        assertNotNull(AcademyCapabilities.items(matrix, null));
        assertNull(AcademyCapabilities.fluids(matrix, null));
    }

    @Test
    void transfersLandOnlyWhenTheOuterTransactionCommits() {
        BlockEntity node = TestGame.place(AT, "wireless_node");
        EnergyHandler energy = energy(node);
        // Inside the open transaction the 500 is already visible. The transaction closes without a
        // commit, so it rolls back and the stored energy reads 0 afterwards.
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(500, energy.insert(500, tx));
            assertEquals(500, energy.getAmountAsLong());
        }
        assertEquals(0, AcademyCapabilities.energy(node, null).getEnergyStored());
        try (Transaction outer = Transaction.openRoot()) {
            energy.insert(300, outer);
            // The inner transaction closes uncommitted, so its 200 is undone. The outer commit
            // keeps only the 300 inserted directly on it.
            try (Transaction inner = Transaction.open(outer)) {
                energy.insert(200, inner);
            }
            // One direction at a time.
            assertEquals(0, energy.extract(100, outer));
            outer.commit();
        }
        assertEquals(300, AcademyCapabilities.energy(node, null).getEnergyStored());
        try (Transaction tx = Transaction.openRoot()) {
            // Asking for 1_000 returns the 300 actually stored and empties the node.
            assertEquals(300, energy.extract(1_000, tx));
            tx.commit();
        }
        assertEquals(0, energy.getAmountAsLong());

        ResourceHandler<ItemResource> items = items(node);
        try (Transaction tx = Transaction.openRoot()) {
            assertEquals(10, items.insert(0, ONE, 10, tx));
            // Slot 0 already holds ONE from earlier in the same transaction, so OTHER is refused.
            assertEquals(0, items.insert(0, OTHER, 5, tx));
            tx.commit();
        }
        try (Transaction tx = Transaction.openRoot()) {
            // Extracting a resource the slot does not hold gives 0. Asking for 64 of ONE returns
            // only the 10 that are there.
            assertEquals(0, items.extract(0, OTHER, 1, tx));
            assertEquals(10, items.extract(0, ONE, 64, tx));
            tx.commit();
        }
        assertTrue(AcademyCapabilities.items(node, null).getStackInSlot(0).isEmpty());
    }
}
