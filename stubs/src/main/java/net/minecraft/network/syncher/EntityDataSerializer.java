// Stand-in for the game/loader type net.minecraft.network.syncher.EntityDataSerializer: not the game, only the members the mod calls.
package net.minecraft.network.syncher;


public interface EntityDataSerializer<T> {
}
