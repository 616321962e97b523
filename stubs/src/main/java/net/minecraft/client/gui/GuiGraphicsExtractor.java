// Stand-in for the game/loader type net.minecraft.client.gui.GuiGraphicsExtractor: not the game, only the members the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.client.gui.render.state.GuiRenderState;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Matrix3x2fStack;

public class GuiGraphicsExtractor {
    public GuiRenderState guiRenderState;
    public GuiGraphicsExtractor.ScissorStack scissorStack;
    public void enableScissor(int p0, int p1, int p2, int p3) {}
    public void fill(int p0, int p1, int p2, int p3, int p4) {}
    public Matrix3x2fStack pose() { return null; }
    public void text(Font p0, String p1, int p2, int p3, int p4, boolean p5) {}
    public void text(Font p0, FormattedCharSequence p1, int p2, int p3, int p4, boolean p5) {}

    public static class ScissorStack {
        public ScreenRectangle peek() { return null; }
    }
}
