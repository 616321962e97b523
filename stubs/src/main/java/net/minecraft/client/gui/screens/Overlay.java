// Stand-in for the game's Overlay (not the game): a full-window layer such as the loading overlay.
package net.minecraft.client.gui.screens;

public abstract class Overlay {
}
