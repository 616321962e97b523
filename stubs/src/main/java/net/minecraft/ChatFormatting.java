// Stand-in for the game/loader type net.minecraft.ChatFormatting: not the game, only the members the mod calls.
package net.minecraft;


public enum ChatFormatting {
    AQUA, GRAY, GREEN, RED, YELLOW;
}
