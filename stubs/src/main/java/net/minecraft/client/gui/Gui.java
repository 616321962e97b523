// Stand-in for the game's Gui (not the game): the open screen and overlay, and the HUD.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    public final Hud hud = new Hud();
    private Screen screen;
    private Overlay overlay;

    public Screen screen() { return screen; }

    public Overlay overlay() { return overlay; }

    public void setOverlay(Overlay overlay) { this.overlay = overlay; }

    /** Opens a screen (sized to the window) or, with null, closes the open one. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            Minecraft minecraft = Minecraft.getInstance();
            screen.init(minecraft, minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
        }
    }
}
