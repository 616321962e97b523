// Stand-in for the game/loader type net.minecraft.world.level.saveddata.SavedData: not the game, only the members the mod calls.
package net.minecraft.world.level.saveddata;


public abstract class SavedData {
}
