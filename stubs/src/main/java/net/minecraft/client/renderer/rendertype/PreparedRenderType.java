// Stand-in for the game's PreparedRenderType (not the game): a render type ready for drawing; no GPU resources exist,
// so draws are no-ops and textures have no views.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.List;
import net.minecraft.client.renderer.StagedVertexBuffer;

public class PreparedRenderType {
    private final RenderSetup setup;

    PreparedRenderType(RenderSetup setup) {
        this.setup = setup;
    }

    public void drawFromBuffer(StagedVertexBuffer.ExecuteInfo info) {
    }

    public GpuBufferSlice dynamicTransforms() { return null; }

    public OutputTarget outputTarget() { return setup.outputTarget; }

    public RenderPipeline pipeline() { return setup.pipeline; }

    /**
     * The views and samplers are always null here, where the game hands over the textures the
     * setup names.
     */
    public List<PreparedRenderType.Texture> textures() {
        return setup.textures.keySet().stream().map(name -> new Texture(name, null, null)).toList();
    }

    public record Texture(String name, GpuTextureView textureView, GpuSampler sampler) {
    }
}
