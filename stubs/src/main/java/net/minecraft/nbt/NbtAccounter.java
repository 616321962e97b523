// Stand-in for the game/loader type net.minecraft.nbt.NbtAccounter: not the game, only the members the mod calls.
package net.minecraft.nbt;


public class NbtAccounter {
    public static NbtAccounter unlimitedHeap() { throw new UnsupportedOperationException("stand-in: unlimitedHeap"); }
}
