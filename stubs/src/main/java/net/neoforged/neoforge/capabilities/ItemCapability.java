// Stand-in for the game/loader type net.neoforged.neoforge.capabilities.ItemCapability: not the game, only the members the mod calls.
package net.neoforged.neoforge.capabilities;


public final class ItemCapability<T, C> {
}
