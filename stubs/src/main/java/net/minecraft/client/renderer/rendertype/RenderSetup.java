// Stand-in for the game's RenderSetup (not the game): a pipeline with its textures and output, kept as data.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public final class RenderSetup {
    final RenderPipeline pipeline;
    final Map<String, Identifier> textures;
    final OutputTarget outputTarget;

    private RenderSetup(RenderPipeline pipeline, Map<String, Identifier> textures, OutputTarget outputTarget) {
        this.pipeline = pipeline;
        this.textures = Map.copyOf(textures);
        this.outputTarget = outputTarget;
    }

    public static RenderSetup.RenderSetupBuilder builder(RenderPipeline pipeline) { return new RenderSetupBuilder(pipeline); }

    public static class RenderSetupBuilder {
        private final RenderPipeline pipeline;
        private final Map<String, Identifier> textures = new LinkedHashMap<>();
        private OutputTarget outputTarget;

        private RenderSetupBuilder(RenderPipeline pipeline) {
            this.pipeline = pipeline;
        }

        public RenderSetup createRenderSetup() { return new RenderSetup(pipeline, textures, outputTarget); }

        public RenderSetup.RenderSetupBuilder setOutputTarget(OutputTarget target) {
            this.outputTarget = target;
            return this;
        }

        /** Draw order only matters to a GPU; the stand-in has none. */
        public RenderSetup.RenderSetupBuilder sortOnUpload() { return this; }

        public RenderSetup.RenderSetupBuilder useOverlay() { return this; }

        public RenderSetup.RenderSetupBuilder withTexture(String name, Identifier texture) {
            textures.put(name, texture);
            return this;
        }

        /**
         * The sampler is dropped here; the game keeps it with the texture.
         */
        public RenderSetup.RenderSetupBuilder withTexture(String name, Identifier texture, Supplier<GpuSampler> sampler) {
            return withTexture(name, texture);
        }
    }
}
