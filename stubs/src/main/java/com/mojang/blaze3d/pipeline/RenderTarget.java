// Stand-in for the game/loader type com.mojang.blaze3d.pipeline.RenderTarget: not the game, only the members the mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class RenderTarget {
    public boolean useDepth;
    public GpuTexture getColorTexture() { return null; }
    public GpuTextureView getColorTextureView() { return null; }
    public GpuTextureView getDepthTextureView() { return null; }
}
