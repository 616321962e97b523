// Stand-in for the game/loader type net.minecraft.world.level.storage.ValueOutput: not the game, only the members the mod calls.
package net.minecraft.world.level.storage;


public interface ValueOutput {
}
