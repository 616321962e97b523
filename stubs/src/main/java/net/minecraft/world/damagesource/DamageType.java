// Stand-in for the game's DamageType (not the game): the death message id and the hunger cost of a hit.
package net.minecraft.world.damagesource;

/**
 * The game's record also holds scaling, effects and a death message type.
 */
public record DamageType(String msgId, float exhaustion) {
}
