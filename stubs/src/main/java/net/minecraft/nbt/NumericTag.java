// Stand-in for the game/loader type net.minecraft.nbt.NumericTag: not the game, only the members the mod calls.
package net.minecraft.nbt;


public interface NumericTag {
}
