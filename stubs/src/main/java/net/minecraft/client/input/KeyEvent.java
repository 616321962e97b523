// Stand-in for the game's KeyEvent (not the game): a key press with its key code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
