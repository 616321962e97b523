// Stand-in for the game/loader type com.mojang.blaze3d.pipeline.TextureTarget: not the game, only the members the mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

public class TextureTarget extends RenderTarget {
    protected TextureTarget() {}
    public TextureTarget(String p0, int p1, int p2, boolean p3, GpuFormat p4) {}
}
