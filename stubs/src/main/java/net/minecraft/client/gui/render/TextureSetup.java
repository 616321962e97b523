// Stand-in for the game's TextureSetup (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.gui.render;

import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;

public record TextureSetup(GpuTextureView texure0, GpuTextureView texure1, GpuTextureView texure2, GpuSampler sampler0, GpuSampler sampler1, GpuSampler sampler2) {
    /**
     * These three factories return null in this stub; the game's build a TextureSetup.
     */
    public static TextureSetup doubleTexture(GpuTextureView p0, GpuSampler p1, GpuTextureView p2, GpuSampler p3) { return null; }
    public static TextureSetup noTexture() { return null; }
    public static TextureSetup singleTexture(GpuTextureView p0, GpuSampler p1) { return null; }
}
