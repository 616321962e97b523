// Stand-in for the game/loader type com.mojang.blaze3d.platform.Window: not the game, only the members the mod calls.
package com.mojang.blaze3d.platform;


public class Window {
    public int getGuiScaledHeight() { return 0; }
    public int getGuiScaledWidth() { return 0; }
}
