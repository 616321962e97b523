// Stand-in for the game/loader type net.minecraft.core.component.DataComponentMap: not the game, only the members the mod calls.
package net.minecraft.core.component;


public interface DataComponentMap {
}
