// Stand-in for the game/loader type net.neoforged.neoforge.capabilities.BlockCapability: not the game, only the members the mod calls.
package net.neoforged.neoforge.capabilities;


public final class BlockCapability<T, C> {
}
