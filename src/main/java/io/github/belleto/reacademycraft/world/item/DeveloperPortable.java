package io.github.belleto.reacademycraft.world.item;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.energy.IEnergyStorage;

/** The portable developer; it runs on the FE stored on its stack, like an {@link EnergyUnit}. */
public class DeveloperPortable extends Item {
    public static final int CAPACITY = 100_000;

    public DeveloperPortable(Properties properties) {
        super(properties);
    }

    public static IEnergyStorage energyStorage(ItemStack stack) {
        return EnergyUnit.storage(stack, CAPACITY);
    }
}
