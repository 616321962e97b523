// Stand-in for the game's RenderType (not the game): a named render setup; nothing is drawn.
package net.minecraft.client.renderer.rendertype;

import com.mojang.blaze3d.PrimitiveTopology;
import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexFormat;

public class RenderType {
    private final String name;
    private final RenderSetup setup;

    private RenderType(String name, RenderSetup setup) {
        this.name = name;
        this.setup = setup;
    }

    public static RenderType create(String name, RenderSetup setup) { return new RenderType(name, setup); }

    public RenderPipeline pipeline() { return setup.pipeline; }

    public VertexFormat format() { return setup.pipeline.getVertexFormat(); }

    public PrimitiveTopology primitiveTopology() { return setup.pipeline.getPrimitiveTopology(); }

    public PreparedRenderType prepare() { return new PreparedRenderType(setup); }

    @Override
    public String toString() { return "RenderType[" + name + "]"; }
}
