// Stand-in for the game/loader type net.minecraft.core.registries.BuiltInRegistries: not the game, only the members the mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.effect.MobEffect;

public class BuiltInRegistries {
    public static Registry<MobEffect> MOB_EFFECT = null;
}
