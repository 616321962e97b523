// Stand-in for the game/loader type net.minecraft.world.SimpleMenuProvider: not the game, only the members the mod calls.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public final class SimpleMenuProvider implements MenuProvider {
    protected SimpleMenuProvider() {}
    public SimpleMenuProvider(MenuConstructor p0, Component p1) {}
}
