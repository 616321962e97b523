// Stand-in for the game's InteractionResult (not the game): whether a use was handled.
package net.minecraft.world;

/**
 * Two outcomes only; the game also has CONSUME and FAIL.
 */
public enum InteractionResult {
    SUCCESS,
    PASS
}
