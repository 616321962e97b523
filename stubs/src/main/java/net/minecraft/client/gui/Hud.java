// Stand-in for the game/loader type net.minecraft.client.gui.Hud: not the game, only the members the mod calls.
package net.minecraft.client.gui;


public class Hud {
    public boolean isHidden() { return false; }
}
