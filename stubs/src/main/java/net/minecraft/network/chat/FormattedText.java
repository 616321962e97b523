// Stand-in for the game's FormattedText (not the game): text that can be shown.
package net.minecraft.network.chat;


public interface FormattedText {
}
