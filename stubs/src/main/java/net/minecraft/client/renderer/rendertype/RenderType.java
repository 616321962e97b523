// Stand-in for the game/loader type net.minecraft.client.renderer.rendertype.RenderType: not the game, only the members the mod calls.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    public static RenderType create(String p0, RenderSetup p1) { return null; }
    public VertexFormat format() { return null; }
    public RenderPipeline pipeline() { return null; }
    public PreparedRenderType prepare() { return null; }
    public PrimitiveTopology primitiveTopology() { return null; }
}
