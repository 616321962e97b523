// Stand-in for the game's RenderTarget (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class RenderTarget {
    public boolean useDepth;
    /**
     * Null here; the game returns the target's own textures.
     */
    public GpuTexture getColorTexture() { return null; }
    public GpuTextureView getColorTextureView() { return null; }
    public GpuTextureView getDepthTextureView() { return null; }
}
