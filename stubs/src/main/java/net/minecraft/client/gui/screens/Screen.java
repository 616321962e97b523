// Stand-in for the game/loader type net.minecraft.client.gui.screens.Screen: not the game, only the members the mod calls.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class Screen {
    protected Screen() {}
    public Screen(Component p0) {}
    public Font font;
    public int height;
    public Minecraft minecraft;
    public Component title;
    public int width;
    protected void extractBackground(GuiGraphicsExtractor p0, int p1, int p2, float p3) {}
    protected void extractRenderState(GuiGraphicsExtractor p0, int p1, int p2, float p3) {}
    public void extractTransparentBackground(GuiGraphicsExtractor p0) {}
    protected void init() {}
    protected boolean isPauseScreen() { return false; }
    public boolean mouseClicked(MouseButtonEvent p0, boolean p1) { return false; }
    public boolean mouseDragged(MouseButtonEvent p0, double p1, double p2) { return false; }
    public boolean mouseReleased(MouseButtonEvent p0) { return false; }
    protected boolean mouseScrolled(double p0, double p1, double p2, double p3) { return false; }
    protected void onClose() {}
    public void tick() {}
}
