// Stand-in for the game/loader type net.neoforged.fml.config.IConfigSpec: not the game, only the members the mod calls.
package net.neoforged.fml.config;


public interface IConfigSpec {
}
