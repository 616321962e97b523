// Stand-in for the game/loader type net.minecraft.network.chat.FormattedText: not the game, only the members the mod calls.
package net.minecraft.network.chat;


public interface FormattedText {
}
