// Stand-in for the game/loader type com.mojang.blaze3d.systems.SamplerCache: not the game, only the members the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.FilterMode;
import com.mojang.blaze3d.textures.GpuSampler;

public class SamplerCache {
    public GpuSampler getClampToEdge(FilterMode p0) { return null; }
}
