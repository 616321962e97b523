// Stand-in for the loader's IContainerFactory (not the loader): builds a client menu from the extra data the server wrote
// when it opened the menu (null when there is none).
package net.neoforged.neoforge.network;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

public interface IContainerFactory<T extends AbstractContainerMenu> extends MenuType.MenuSupplier<T> {
    T create(int containerId, Inventory inventory, RegistryFriendlyByteBuf extra);

    @Override
    default T create(int containerId, Inventory inventory) { return create(containerId, inventory, null); }
}
