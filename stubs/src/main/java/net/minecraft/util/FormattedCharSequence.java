// Stand-in for the game's FormattedCharSequence (not the game): styled text for drawing (no-op here).
package net.minecraft.util;


/**
 * The game's interface declares accept(sink); this one declares nothing.
 */
public interface FormattedCharSequence {
}
