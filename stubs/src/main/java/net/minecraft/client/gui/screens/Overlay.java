// Stand-in for the game/loader type net.minecraft.client.gui.screens.Overlay: not the game, only the members the mod calls.
package net.minecraft.client.gui.screens;


public abstract class Overlay {
}
