// Stand-in for the game/loader type net.neoforged.fml.ModContainer: not the game, only the members the mod calls.
package net.neoforged.fml;


public abstract class ModContainer {
}
