// Stand-in for the game's CharacterEvent (not the game): one typed character.
package net.minecraft.client.input;

public record CharacterEvent(int codepoint, int modifiers) {
}
