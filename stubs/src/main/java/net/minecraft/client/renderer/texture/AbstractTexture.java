// Stand-in for the game's AbstractTexture (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture {
    public AbstractTexture() {}
    public GpuSampler sampler;
    public GpuTexture texture;
    public GpuTextureView textureView;
    /**
     * Frees nothing here; the game closes its GPU texture.
     */
    protected void close() {}
    public GpuSampler getSampler() { return sampler; }
    public GpuTextureView getTextureView() { return textureView; }
}
