// Stand-in for the game/loader type net.minecraft.client.gui.Gui: not the game, only the members the mod calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public Hud hud;
    public Overlay overlay() { return null; }
    public Screen screen() { return null; }
    public void setScreen(Screen p0) {}
}
