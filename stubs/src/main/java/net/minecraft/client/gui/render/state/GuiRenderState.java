// Stand-in for the game's GuiRenderState (not the game): the GUI elements submitted this frame (never drawn).
package net.minecraft.client.gui.render.state;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.state.gui.GuiElementRenderState;

public class GuiRenderState {
    private final List<GuiElementRenderState> elements = new ArrayList<>();

    public void addGuiElement(GuiElementRenderState element) { elements.add(element); }

    public List<GuiElementRenderState> elements() { return elements; }
}
