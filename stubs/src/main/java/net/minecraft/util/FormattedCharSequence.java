// Stand-in for the game/loader type net.minecraft.util.FormattedCharSequence: not the game, only the members the mod calls.
package net.minecraft.util;


public interface FormattedCharSequence {
}
