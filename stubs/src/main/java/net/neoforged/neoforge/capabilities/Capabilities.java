// Stand-in for the game/loader type net.neoforged.neoforge.capabilities.Capabilities: not the game, only the members the mod calls.
package net.neoforged.neoforge.capabilities;

import net.minecraft.core.Direction;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.material.Fluid;
import net.neoforged.neoforge.transfer.ResourceHandler;
import net.neoforged.neoforge.transfer.access.ItemAccess;
import net.neoforged.neoforge.transfer.energy.EnergyHandler;
import net.neoforged.neoforge.transfer.fluid.FluidResource;
import net.neoforged.neoforge.transfer.item.ItemResource;

public final class Capabilities {

    public static final class Energy {
        public static BlockCapability<EnergyHandler,Direction> BLOCK = null;
        public static ItemCapability<EnergyHandler,ItemAccess> ITEM = null;
    }

    public static final class Fluid {
        public static BlockCapability<ResourceHandler<FluidResource>,Direction> BLOCK = null;
    }

    public static final class Item {
        public static BlockCapability<ResourceHandler<ItemResource>,Direction> BLOCK = null;
    }
}
