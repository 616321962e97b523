// Stand-in for the game/loader type com.mojang.blaze3d.pipeline.BindGroupLayout: not the game, only the members the mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;

public class BindGroupLayout {
    public static BindGroupLayout.Builder builder() { return null; }

    public static class Builder {
        public BindGroupLayout build() { return null; }
        public BindGroupLayout.Builder withUniform(String p0, UniformType p1) { return this; }
    }
}
