// Stand-in for the game/loader type net.neoforged.neoforge.client.model.standalone.UnbakedStandaloneModel: not the game, only the members the mod calls.
package net.neoforged.neoforge.client.model.standalone;


public interface UnbakedStandaloneModel<T> {
}
