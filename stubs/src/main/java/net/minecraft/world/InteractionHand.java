// Stand-in for the game's InteractionHand (not the game): the hand a use comes from.
package net.minecraft.world;

public enum InteractionHand {
    MAIN_HAND,
    OFF_HAND
}
