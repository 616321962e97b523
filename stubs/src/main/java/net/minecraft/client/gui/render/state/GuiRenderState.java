// Stand-in for the game/loader type net.minecraft.client.gui.render.state.GuiRenderState: not the game, only the members the mod calls.
package net.minecraft.client.gui.render.state;

import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

public class GuiRenderState {
    public void addGuiElement(GuiElementRenderState p0) {}
}
