// Stand-in for the game/loader type net.minecraft.world.effect.MobEffectCategory: not the game, only the members the mod calls.
package net.minecraft.world.effect;


public enum MobEffectCategory {
    HARMFUL, NEUTRAL;
}
