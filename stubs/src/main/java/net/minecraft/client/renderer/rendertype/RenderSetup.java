// Stand-in for the game/loader type net.minecraft.client.renderer.rendertype.RenderSetup: not the game, only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import java.util.function.Supplier;
import net.minecraft.resources.Identifier;

public final class RenderSetup {
    public static RenderSetup.RenderSetupBuilder builder(RenderPipeline p0) { return null; }

    public static class RenderSetupBuilder {
        public RenderSetup createRenderSetup() { return null; }
        public RenderSetup.RenderSetupBuilder setOutputTarget(OutputTarget p0) { return this; }
        public RenderSetup.RenderSetupBuilder sortOnUpload() { return this; }
        public RenderSetup.RenderSetupBuilder useOverlay() { return this; }
        public RenderSetup.RenderSetupBuilder withTexture(String p0, Identifier p1) { return this; }
        public RenderSetup.RenderSetupBuilder withTexture(String p0, Identifier p1, Supplier<GpuSampler> p2) { return this; }
    }
}
