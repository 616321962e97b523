// Stand-in for the game/loader type net.minecraft.client.renderer.rendertype.PreparedRenderType: not the game, only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.textures.GpuSampler;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.List;
import net.minecraft.client.renderer.StagedVertexBuffer;

public class PreparedRenderType {
    public void drawFromBuffer(StagedVertexBuffer.ExecuteInfo p0) {}
    public GpuBufferSlice dynamicTransforms() { return null; }
    public OutputTarget outputTarget() { return null; }
    public RenderPipeline pipeline() { return null; }
    public List<PreparedRenderType.Texture> textures() { return null; }

    public record Texture(String name, GpuTextureView textureView, GpuSampler sampler) {
    }
}
