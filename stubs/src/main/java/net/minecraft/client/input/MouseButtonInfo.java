// Stand-in for the game's MouseButtonInfo (not the game): which button, with the modifier keys held (GLFW bits).
package net.minecraft.client.input;

public record MouseButtonInfo(int button, int modifiers) {
}
