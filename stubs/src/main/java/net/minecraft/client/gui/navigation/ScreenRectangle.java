// Stand-in for the game/loader type net.minecraft.client.gui.navigation.ScreenRectangle: not the game, only the members the mod calls.
package net.minecraft.client.gui.navigation;


public record ScreenRectangle(int left, int top, int width, int height) {
    public ScreenRectangle intersection(ScreenRectangle p0) { return this; }
}
