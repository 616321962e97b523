// Stand-in for the game/loader type net.minecraft.util.Util: not the game, only the members the mod calls.
package net.minecraft.util;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Function;

public class Util {
    public static ExecutorService backgroundExecutor() { throw new UnsupportedOperationException("stand-in: backgroundExecutor"); }
    public static long getMillis() { throw new UnsupportedOperationException("stand-in: getMillis"); }
    public static <T,R> Function<T,R> memoize(Function<T,R> p0) { throw new UnsupportedOperationException("stand-in: memoize"); }
    public static <T> void shuffle(List<T> p0, RandomSource p1) {}
}
