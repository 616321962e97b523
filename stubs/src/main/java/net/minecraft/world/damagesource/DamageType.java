// Stand-in for the game/loader type net.minecraft.world.damagesource.DamageType: not the game, only the members the mod calls.
package net.minecraft.world.damagesource;


public record DamageType(String msgId, float exhaustion) {
}
