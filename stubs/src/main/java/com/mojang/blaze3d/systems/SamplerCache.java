// Stand-in for the game's SamplerCache (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public class SamplerCache {
    /**
     * Null here; the game gives a sampler.
     */
    public GpuSampler getClampToEdge(FilterMode p0) { return null; }
}
