// Stand-in for the game/loader type com.mojang.blaze3d.pipeline.RenderPipeline: not the game, only the members the mod calls.
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public class RenderPipeline {
    public static RenderPipeline.Builder builder(RenderPipeline.Snippet... p0) { return null; }
    public ColorTargetState getColorTargetState() { return null; }
    public DepthStencilState getDepthStencilState() { return null; }
    public Identifier getLocation() { return null; }
    public PrimitiveTopology getPrimitiveTopology() { return null; }
    public boolean isCull() { return false; }
    public RenderPipeline.Builder toBuilder() { return null; }

    public static class Builder {
        public RenderPipeline build() { return null; }
        public RenderPipeline.Builder withBindGroupLayout(BindGroupLayout p0) { return this; }
        public RenderPipeline.Builder withColorTargetState(ColorTargetState p0) { return this; }
        public RenderPipeline.Builder withCull(boolean p0) { return this; }
        public RenderPipeline.Builder withDepthStencilState(DepthStencilState p0) { return this; }
        public RenderPipeline.Builder withDepthStencilState(Optional<DepthStencilState> p0) { return this; }
        public RenderPipeline.Builder withFragmentShader(String p0) { return this; }
        public RenderPipeline.Builder withFragmentShader(Identifier p0) { return this; }
        public RenderPipeline.Builder withLocation(Identifier p0) { return this; }
        public RenderPipeline.Builder withPrimitiveTopology(PrimitiveTopology p0) { return this; }
        public RenderPipeline.Builder withShaderDefine(String p0) { return this; }
        public RenderPipeline.Builder withVertexBinding(int p0, VertexFormat p1) { return this; }
        public RenderPipeline.Builder withVertexShader(String p0) { return this; }
        public RenderPipeline.Builder withVertexShader(Identifier p0) { return this; }
    }

    public static final class Snippet {
    }
}
