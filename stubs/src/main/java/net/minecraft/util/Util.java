// Stand-in for the game's Util (not the game): clock, background executor, memoizing and shuffling.
package net.minecraft.util;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

public final class Util {
    /**
     * Unlike the game's bounded worker pool, this cached pool starts a new daemon thread whenever
     * none is idle.
     */
    private static final ExecutorService BACKGROUND = Executors.newCachedThreadPool(task -> {
        Thread t = new Thread(task, "Background worker");
        t.setDaemon(true);
        return t;
    });

    private Util() {}

    public static ExecutorService backgroundExecutor() { return BACKGROUND; }
    /** Monotonic milliseconds. */
    public static long getMillis() { return System.nanoTime() / 1_000_000L; }

    public static <T, R> Function<T, R> memoize(Function<T, R> f) {
        Map<T, R> cache = new ConcurrentHashMap<>();
        return key -> cache.computeIfAbsent(key, f);
    }

    public static <T> void shuffle(List<T> list, RandomSource random) {
        for (int i = list.size() - 1; i > 0; i--) Collections.swap(list, i, random.nextInt(i + 1));
    }
}
