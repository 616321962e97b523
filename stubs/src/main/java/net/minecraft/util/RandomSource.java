// Stand-in for the game/loader type net.minecraft.util.RandomSource: not the game, only the members the mod calls.
package net.minecraft.util;


public interface RandomSource {
    public static RandomSource create() { throw new UnsupportedOperationException("stand-in: create"); }
    public static RandomSource create(long p0) { throw new UnsupportedOperationException("stand-in: create"); }
    public default double nextDouble() { throw new UnsupportedOperationException("stand-in: nextDouble"); }
    public default float nextFloat() { throw new UnsupportedOperationException("stand-in: nextFloat"); }
    public default int nextInt(int p0) { throw new UnsupportedOperationException("stand-in: nextInt"); }
}
