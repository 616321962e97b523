// Stand-in for the game's RenderSystem (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTextureView;
import org.joml.Matrix4f;

public class RenderSystem {
    public static GpuTextureView outputColorTextureOverride = null;
    public static GpuTextureView outputDepthTextureOverride = null;
    public static void bindDefaultUniforms(RenderPass p0) {}
    /**
     * Null here; the game returns its live device, matrix and cache.
     */
    public static GpuDevice getDevice() { return null; }
    public static Matrix4f getModelViewMatrixCopy() { return null; }
    public static SamplerCache getSamplerCache() { return null; }
}
