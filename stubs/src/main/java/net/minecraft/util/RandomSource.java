// Stand-in for the game's RandomSource (not the game): a seeded random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * The game's source also has setSeed, fork, nextLong and ranged draws, which are absent here.
 */
public interface RandomSource {
    int nextInt(int bound);
    float nextFloat();
    double nextDouble();
    boolean nextBoolean();
    double nextGaussian();

    public static RandomSource create() { return create(new Random().nextLong()); }

    public static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            @Override public int nextInt(int bound) { return random.nextInt(bound); }
            @Override public float nextFloat() { return random.nextFloat(); }
            @Override public double nextDouble() { return random.nextDouble(); }
            @Override public boolean nextBoolean() { return random.nextBoolean(); }
            @Override public double nextGaussian() { return random.nextGaussian(); }
        };
    }
}
