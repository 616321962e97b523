// Stand-in for the game/loader type com.mojang.blaze3d.pipeline.ColorTargetState: not the game, only the members the mod calls.
package com.mojang.blaze3d.pipeline;


public final class ColorTargetState {
    protected ColorTargetState() {}
    public ColorTargetState(BlendFunction p0) {}
    public static ColorTargetState DEFAULT = null;
}
