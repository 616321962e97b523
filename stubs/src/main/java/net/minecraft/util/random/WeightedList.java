// Stand-in for the game/loader type net.minecraft.util.random.WeightedList: not the game, only the members the mod calls.
package net.minecraft.util.random;


public final class WeightedList<E> {
    public static <E> WeightedList.Builder<E> builder() { throw new UnsupportedOperationException("stand-in: builder"); }

    public static class Builder<E> {
        public WeightedList.Builder<E> add(E p0) { throw new UnsupportedOperationException("stand-in: add"); }
        public WeightedList<E> build() { throw new UnsupportedOperationException("stand-in: build"); }
    }
}
