// Stand-in for the game/loader type net.minecraft.core.NonNullList: not the game, only the members the mod calls.
package net.minecraft.core;


public class NonNullList<E> {
    public E get(int p0) { throw new UnsupportedOperationException("stand-in: get"); }
}
