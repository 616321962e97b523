// Stand-in for the game's GuiElementRenderState (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.state.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.TextureSetup;

public interface GuiElementRenderState {
    public default ScreenRectangle bounds() { return null; }
    public default void buildVertices(VertexConsumer p0) {}
    public default RenderPipeline pipeline() { return null; }
    public default ScreenRectangle scissorArea() { return null; }
    public default TextureSetup textureSetup() { return null; }
}
