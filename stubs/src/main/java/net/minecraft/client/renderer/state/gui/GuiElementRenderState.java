// Stand-in for the game/loader type net.minecraft.client.renderer.state.gui.GuiElementRenderState: not the game, only the members the mod calls.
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
