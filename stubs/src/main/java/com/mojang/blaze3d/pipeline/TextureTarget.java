// Stand-in for the game's TextureTarget (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.GpuFormat;

public class TextureTarget extends RenderTarget {
    protected TextureTarget() {}
    /**
     * Arguments are ignored; the game allocates textures of that size.
     */
    public TextureTarget(String p0, int p1, int p2, boolean p3, GpuFormat p4) {}
}
