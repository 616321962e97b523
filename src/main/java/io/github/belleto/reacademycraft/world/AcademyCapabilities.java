/*
 * Connects the mod's blocks and items to the platform's transfer capabilities and reads them back
 * in the older handler shapes. registerCapabilities, hooked to the mod bus by register, pairs each
 * block entity type with energy, item or fluid capabilities built from that entity's per-side
 * accessor, and attaches ItemEnergy to the two energy-holding items. The energy, items and fluids
 * lookups query the level or stack for those capabilities and return whatever LegacyTransfer
 * unwraps, adapting the platform handler only when unwrapping gives null. ItemEnergy hands the
 * ENERGY_FE component to its base handler but routes amount reads and writes through the item's
 * own IEnergyStorage.
 */
package io.github.belleto.reacademycraft.world;

import io.github.belleto.reacademycraft.world.block.entity.AbilityInterfererBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.CatEngineBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.ImagFusorBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.MetalFormerBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.NormalDeveloperBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.PhaseGeneratorBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.SolarGeneratorBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.WindBodyBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.WirelessMatrixBlockEntity;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;
import io.github.belleto.reacademycraft.world.item.DeveloperPortable;
import io.github.belleto.reacademycraft.world.item.EnergyUnit;
import io.github.belleto.reacademycraft.world.transfer.LegacyTransfer;

import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.capabilities.BlockCapability;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.capabilities.RegisterCapabilitiesEvent;
import net.neoforged.neoforge.energy.IEnergyStorage;
import net.neoforged.neoforge.fluids.capability.IFluidHandler;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.energy.ItemAccessEnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;
import net.neoforged.neoforge.transfer.transaction.TransactionContext;

/**
 * Registers the transfer capabilities of the mod's block entities and items, and offers helpers
 * that look them up and hand them back as the legacy {@code IEnergyStorage}, {@code IItemHandler}
 * and {@code IFluidHandler} views.
 *
 * <p>Each block entity's capability is built through {@code LegacyTransfer} from its sided
 * accessor, so the energy, item and fluid views of one block are separate objects.
 */
public final class AcademyCapabilities {
    private AcademyCapabilities() {}

    /**
     * Only adds the listener; the capabilities exist once the platform fires
     * RegisterCapabilitiesEvent on this bus, so this must be given the mod bus during setup.
     */
    public static void register(IEventBus modBus) {
        modBus.addListener(AcademyCapabilities::registerCapabilities);
    }

    public static @Nullable IEnergyStorage energy(@Nullable BlockEntity be, @Nullable Direction side) {
        // A block entity not placed in a level has no level to query, so it yields null instead of
        // throwing; a null side is passed through to the lookup unchanged.
        if (be == null || be.getLevel() == null) return null;
        EnergyHandler handler = be.getLevel().getCapability(
                Capabilities.Energy.BLOCK, be.getBlockPos(), be.getBlockState(), be, side);
        if (handler == null) return null;
        // When unwrap returns a non-null storage it is handed back as is; otherwise the platform
        // handler is adapted with IEnergyStorage.of, so callers always get the legacy interface or
        // null.
        IEnergyStorage own = LegacyTransfer.unwrap(handler);
        return own != null ? own : IEnergyStorage.of(handler);
    }

    public static @Nullable IEnergyStorage energy(ItemStack stack) {
        // Empty stacks stop here, so neither the instanceof checks nor the capability lookup ever
        // sees them.
        if (stack.isEmpty()) return null;
        // The two first-party units answer for their own stacks; everything else goes through the
        // item capability.
        if (stack.getItem() instanceof EnergyUnit) return EnergyUnit.energyStorage(stack);
        if (stack.getItem() instanceof DeveloperPortable) return DeveloperPortable.energyStorage(stack);
        EnergyHandler handler = stack.getCapability(
                Capabilities.Energy.ITEM, ItemAccess.forStack(stack));
        if (handler == null) return null;
        IEnergyStorage own = LegacyTransfer.unwrap(handler);
        return own != null ? own : IEnergyStorage.of(handler);
    }

    public static @Nullable IItemHandler items(@Nullable BlockEntity be, @Nullable Direction side) {
        if (be == null || be.getLevel() == null) return null;
        ResourceHandler<ItemResource> handler = be.getLevel().getCapability(
                Capabilities.Item.BLOCK, be.getBlockPos(), be.getBlockState(), be, side);
        if (handler == null) return null;
        // Same order as the block energy lookup: the unwrapped item handler first, an adapter over
        // the platform handler only when unwrapping gives null.
        IItemHandler own = LegacyTransfer.unwrapItems(handler);
        return own != null ? own : IItemHandler.of(handler);
    }

    public static @Nullable IFluidHandler fluids(@Nullable BlockEntity be, @Nullable Direction side) {
        if (be == null || be.getLevel() == null) return null;
        ResourceHandler<FluidResource> handler = be.getLevel().getCapability(
                Capabilities.Fluid.BLOCK, be.getBlockPos(), be.getBlockState(), be, side);
        if (handler == null) return null;
        // Fluid counterpart of the two lookups above, with the same null handling for a missing
        // level or an absent capability.
        IFluidHandler own = LegacyTransfer.unwrapFluids(handler);
        return own != null ? own : IFluidHandler.of(handler);
    }

    /**
     * Each registerBlockEntity call pairs one capability with one block entity type; a type
     * without a pairing, such as the matrix with no energy or the cat engine with no items, gets
     * null from the lookups above. Every provider receives the queried side, possibly null, and
     * wraps the entity's sided accessor through LegacyTransfer.
     */
    private static void registerCapabilities(RegisterCapabilitiesEvent event) {
        BlockCapability<EnergyHandler, Direction> energy = Capabilities.Energy.BLOCK;
        BlockCapability<ResourceHandler<ItemResource>, Direction> items = Capabilities.Item.BLOCK;
        BlockCapability<ResourceHandler<FluidResource>, Direction> fluids = Capabilities.Fluid.BLOCK;

        event.registerBlockEntity(energy, AcademyContent.INTERFERER_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));
        event.registerBlockEntity(items, AcademyContent.INTERFERER_ENTITY.get(),
                (be, side) -> LegacyTransfer.items(be.itemCapability(side)));

        event.registerBlockEntity(energy, AcademyContent.CAT_ENGINE_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));

        event.registerBlockEntity(energy, AcademyContent.IMAG_FUSOR_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));
        event.registerBlockEntity(fluids, AcademyContent.IMAG_FUSOR_ENTITY.get(),
                (be, side) -> LegacyTransfer.fluids(be.fluidCapability(side)));
        event.registerBlockEntity(items, AcademyContent.IMAG_FUSOR_ENTITY.get(),
                (be, side) -> LegacyTransfer.items(be.itemCapability(side)));

        event.registerBlockEntity(energy, AcademyContent.METAL_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));
        event.registerBlockEntity(items, AcademyContent.METAL_ENTITY.get(),
                (be, side) -> LegacyTransfer.items(be.itemCapability(side)));

        // Both developers share a class, so each registered block entity type gets its own
        // registration.
        event.registerBlockEntity(energy, AcademyContent.DEV_NORMAL_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));
        event.registerBlockEntity(energy, AcademyContent.DEV_ADVANCED_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));

        event.registerBlockEntity(energy, AcademyContent.PHASE_GEN_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));
        event.registerBlockEntity(fluids, AcademyContent.PHASE_GEN_ENTITY.get(),
                (be, side) -> LegacyTransfer.fluids(be.fluidCapability(side)));
        event.registerBlockEntity(items, AcademyContent.PHASE_GEN_ENTITY.get(),
                (be, side) -> LegacyTransfer.items(be.itemCapability(side)));

        event.registerBlockEntity(energy, AcademyContent.SOLAR_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));
        event.registerBlockEntity(items, AcademyContent.SOLAR_ENTITY.get(),
                (be, side) -> LegacyTransfer.items(be.itemCapability(side)));

        event.registerBlockEntity(energy, AcademyContent.WIND_BODY_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));
        event.registerBlockEntity(items, AcademyContent.WIND_BODY_ENTITY.get(),
                (be, side) -> LegacyTransfer.items(be.itemCapability(side)));

        event.registerBlockEntity(items, AcademyContent.MATRIX_ENTITY.get(),
                (be, side) -> LegacyTransfer.items(be.itemCapability(side)));

        event.registerBlockEntity(energy, AcademyContent.NODE_ENTITY.get(),
                (be, side) -> LegacyTransfer.energy(be.energyCapability(side)));
        event.registerBlockEntity(items, AcademyContent.NODE_ENTITY.get(),
                (be, side) -> LegacyTransfer.items(be.itemCapability(side)));

        // Registered against the item fetched by the name energy_unit; the provider ignores its
        // stack argument and builds from the access, so each query gets a fresh ItemEnergy.
        event.registerItem(Capabilities.Energy.ITEM, (stack, access) -> new ItemEnergy(access,
                EnergyUnit::energyStorage, AcademyComponents.ENERGY_FE.get()),
                MaterialContent.item("energy_unit"));

        // The portable developer uses the same ENERGY_FE component and differs only in the
        // function that turns its stack into a storage.
        event.registerItem(Capabilities.Energy.ITEM, (stack, access) -> new ItemEnergy(access,
                DeveloperPortable::energyStorage, AcademyComponents.ENERGY_FE.get()),
                AcademyContent.DEVELOPER_PORTABLE.get());
    }

    /**
     * Exposes an item's {@code IEnergyStorage} view to whichever {@code ItemAccess} is asking.
     *
     * <p>Insert feeds the buffer and extract drains it. The storage is resolved from the stack on
     * every call, and only a single-item stack accepts transfers.
     */
    private static final class ItemEnergy extends ItemAccessEnergyHandler {
        /**
         * Maps a one-item stack to the legacy storage that every amount read and write below goes
         * through.
         */
        private final Function<ItemStack, IEnergyStorage> body;

        ItemEnergy(ItemAccess itemAccess, Function<ItemStack, IEnergyStorage> body,
                DataComponentType<Integer> component) {
            super(itemAccess, component, Integer.MAX_VALUE);
            this.body = body;
        }

        private IEnergyStorage on(ItemResource resource) {
            // A fresh one-item stack is built from the resource on each call, so nothing is cached
            // between reads and the access's count plays no part here.
            return body.apply(resource.toStack(1));
        }

        @Override
        protected int getAmountFrom(ItemResource resource) {
            return on(resource).getEnergyStored();
        }

        @Override
        public long getCapacityAsLong() {
            // Capacity scales with the count held by the access; the long cast comes before the
            // multiply, so 64 items of 2,000,000,000 FE each give 128,000,000,000 instead of
            // wrapping past the int range.
            return (long) itemAccess.getAmount()
                    * on(itemAccess.getResource()).getMaxEnergyStored();
        }

        @Override
        protected ItemResource update(ItemResource resource, int newAmount) {
            // Brings the stack's buffer to newAmount by moving only the difference: stored 100 and
            // newAmount 150 gives delta 50 and a receive of 50, stored 100 and newAmount 40
            // extracts 60, and equal amounts touch nothing.
            ItemStack stack = resource.toStack(1);
            IEnergyStorage storage = body.apply(stack);
            int delta = newAmount - storage.getEnergyStored();
            // If the storage takes less than asked, say 20 of the 50, it ends at 120 rather than
            // 150, and the check below returns EMPTY instead of the changed stack.
            if (delta > 0) {
                storage.receiveEnergy(delta, false);
            } else if (delta < 0) {
                storage.extractEnergy(-delta, false);
            }
            // Empty when the buffer could not be brought to the requested amount.
            return storage.getEnergyStored() == newAmount ? ItemResource.of(stack) : ItemResource.EMPTY;
        }

        @Override
        public int insert(int amount, TransactionContext transaction) {
            // A stack of several items reports scaled capacity but accepts nothing and returns 0.
            // For one item the request is first clamped to what a simulated receive accepts, so
            // 500 asked with 200 simulated gives super.insert(200) and the base handler is only
            // asked for what the storage can take.
            return itemAccess.getAmount() == 1 ? super.insert(
                    Math.min(amount, on(itemAccess.getResource()).receiveEnergy(amount, true)),
                    transaction) : 0;
        }

        @Override
        public int extract(int amount, TransactionContext transaction) {
            // Mirrors insert with a simulated extract: 300 asked against a buffer that can give
            // 120 passes 120 on, and stacks of more than one item yield 0.
            return itemAccess.getAmount() == 1 ? super.extract(
                    Math.min(amount, on(itemAccess.getResource()).extractEnergy(amount, true)),
                    transaction) : 0;
        }
    }
}
