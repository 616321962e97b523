// Stand-in for the game's RenderPipeline (not the game): the description of a GPU pipeline, kept as plain data
// (nothing is compiled; the stand-in draws nothing).
package com.mojang.blaze3d.pipeline;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import net.minecraft.resources.Identifier;

public class RenderPipeline {
    private final Builder settings;

    private RenderPipeline(Builder settings) {
        this.settings = settings.copy();
    }

    /**
     * The snippets are ignored here, so every builder starts from the defaults below; the game's
     * builder starts from the snippets' combined settings.
     */
    public static RenderPipeline.Builder builder(RenderPipeline.Snippet... snippets) { return new Builder(); }

    public Identifier getLocation() { return settings.location; }

    public ColorTargetState getColorTargetState() { return settings.colorTargetState; }

    public DepthStencilState getDepthStencilState() { return settings.depthStencilState; }

    public PrimitiveTopology getPrimitiveTopology() { return settings.topology; }

    public boolean isCull() { return settings.cull; }

    public VertexFormat getVertexFormat() { return settings.vertexFormat; }

    public RenderPipeline.Builder toBuilder() { return settings.copy(); }

    @Override
    public String toString() { return "RenderPipeline[" + settings.location + "]"; }

    public static class Builder {
        private Identifier location;
        private Object vertexShader;
        private Object fragmentShader;
        private final List<String> defines = new ArrayList<>();
        private final List<BindGroupLayout> bindGroupLayouts = new ArrayList<>();
        private ColorTargetState colorTargetState = ColorTargetState.DEFAULT;
        private DepthStencilState depthStencilState;
        private PrimitiveTopology topology = PrimitiveTopology.TRIANGLES;
        private boolean cull = true;
        private VertexFormat vertexFormat;

        private Builder copy() {
            Builder copy = new Builder();
            copy.location = location;
            copy.vertexShader = vertexShader;
            copy.fragmentShader = fragmentShader;
            copy.defines.addAll(defines);
            copy.bindGroupLayouts.addAll(bindGroupLayouts);
            copy.colorTargetState = colorTargetState;
            copy.depthStencilState = depthStencilState;
            copy.topology = topology;
            copy.cull = cull;
            copy.vertexFormat = vertexFormat;
            return copy;
        }

        public RenderPipeline build() { return new RenderPipeline(this); }

        public RenderPipeline.Builder withLocation(Identifier location) {
            this.location = location;
            return this;
        }

        public RenderPipeline.Builder withBindGroupLayout(BindGroupLayout layout) {
            bindGroupLayouts.add(layout);
            return this;
        }

        public RenderPipeline.Builder withColorTargetState(ColorTargetState state) {
            this.colorTargetState = state;
            return this;
        }

        public RenderPipeline.Builder withCull(boolean cull) {
            this.cull = cull;
            return this;
        }

        public RenderPipeline.Builder withDepthStencilState(DepthStencilState state) {
            this.depthStencilState = state;
            return this;
        }

        public RenderPipeline.Builder withDepthStencilState(Optional<DepthStencilState> state) { return withDepthStencilState(state.orElse(null)); }

        public RenderPipeline.Builder withVertexShader(String shader) { return withVertexShader(Identifier.withDefaultNamespace(shader)); }

        public RenderPipeline.Builder withVertexShader(Identifier shader) {
            this.vertexShader = shader;
            return this;
        }

        public RenderPipeline.Builder withFragmentShader(String shader) { return withFragmentShader(Identifier.withDefaultNamespace(shader)); }

        public RenderPipeline.Builder withFragmentShader(Identifier shader) {
            this.fragmentShader = shader;
            return this;
        }

        public RenderPipeline.Builder withPrimitiveTopology(PrimitiveTopology topology) {
            this.topology = topology;
            return this;
        }

        public RenderPipeline.Builder withShaderDefine(String define) {
            defines.add(define);
            return this;
        }

        public RenderPipeline.Builder withVertexBinding(int slot, VertexFormat format) {
            this.vertexFormat = format;
            return this;
        }
    }

    /** A shared group of pipeline settings; the stand-in's snippets carry none, as nothing is drawn. */
    public static final class Snippet {
    }
}
