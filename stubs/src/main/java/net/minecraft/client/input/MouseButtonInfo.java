// Stand-in for the game/loader type net.minecraft.client.input.MouseButtonInfo: not the game, only the members the mod calls.
package net.minecraft.client.input;


public record MouseButtonInfo(int button, int modifiers) {
}
