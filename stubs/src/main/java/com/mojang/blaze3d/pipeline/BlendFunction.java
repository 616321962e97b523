// Stand-in for the game/loader type com.mojang.blaze3d.pipeline.BlendFunction: not the game, only the members the mod calls.
package com.mojang.blaze3d.pipeline;


public record BlendFunction(int srcColor, int dstColor, int srcAlpha, int dstAlpha) {
    public static BlendFunction ADDITIVE = null;
    public static BlendFunction LIGHTNING = null;
    public static BlendFunction TRANSLUCENT = null;
}
