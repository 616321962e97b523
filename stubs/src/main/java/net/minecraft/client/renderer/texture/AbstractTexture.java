// Stand-in for the game/loader type net.minecraft.client.renderer.texture.AbstractTexture: not the game, only the members the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;

public abstract class AbstractTexture {
    public AbstractTexture() {}
    public GpuSampler sampler;
    public GpuTexture texture;
    public GpuTextureView textureView;
    protected void close() {}
    public GpuSampler getSampler() { return null; }
    public GpuTextureView getTextureView() { return null; }
}
