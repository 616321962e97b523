// Stand-in for the game's BindGroupLayout (not the game): names of the uniforms a pipeline binds.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.shaders.UniformType;
import java.util.LinkedHashMap;
import java.util.Map;

public class BindGroupLayout {
    private final Map<String, UniformType> uniforms;

    private BindGroupLayout(Map<String, UniformType> uniforms) {
        this.uniforms = Map.copyOf(uniforms);
    }

    public static BindGroupLayout.Builder builder() { return new Builder(); }

    public Map<String, UniformType> uniforms() { return uniforms; }

    public static class Builder {
        private final Map<String, UniformType> uniforms = new LinkedHashMap<>();

        public BindGroupLayout build() { return new BindGroupLayout(uniforms); }

        public BindGroupLayout.Builder withUniform(String name, UniformType type) {
            uniforms.put(name, type);
            return this;
        }
    }
}
