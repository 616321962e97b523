// Stand-in for the game/loader type net.neoforged.neoforge.capabilities.ICapabilityProvider: not the game, only the members the mod calls.
package net.neoforged.neoforge.capabilities;


public interface ICapabilityProvider<O, C, T> {
    T getCapability(O object, C context);
}
