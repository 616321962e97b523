// Stand-in for the game's ChatFormatting (not the game): the text colours the mod uses.
package net.minecraft;


/**
 * Only five colours; the game's enum has many more.
 */
public enum ChatFormatting {
    AQUA, GRAY, GREEN, RED, YELLOW;
}
