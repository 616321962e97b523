// Stand-in for the game's BlendFunction (not the game): source/destination factors (GL enum values).
package com.mojang.blaze3d.pipeline;

public record BlendFunction(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {
    private static final int ONE = 1, SRC_ALPHA = 770, ONE_MINUS_SRC_ALPHA = 771;
    public static final BlendFunction TRANSLUCENT = new BlendFunction(SRC_ALPHA, ONE_MINUS_SRC_ALPHA, ONE, ONE_MINUS_SRC_ALPHA);
    public static final BlendFunction ADDITIVE = new BlendFunction(ONE, ONE, ONE, ONE);
    public static final BlendFunction LIGHTNING = new BlendFunction(SRC_ALPHA, ONE, ONE, ONE);
}
