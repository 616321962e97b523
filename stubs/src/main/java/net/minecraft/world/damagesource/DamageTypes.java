// Stand-in for the game/loader type net.minecraft.world.damagesource.DamageTypes: not the game, only the members the mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;

public interface DamageTypes {
    static ResourceKey<DamageType> CACTUS = null;
    static ResourceKey<DamageType> CRAMMING = null;
    static ResourceKey<DamageType> DROWN = null;
    static ResourceKey<DamageType> FALL = null;
    static ResourceKey<DamageType> FALLING_ANVIL = null;
    static ResourceKey<DamageType> FALLING_BLOCK = null;
    static ResourceKey<DamageType> FALLING_STALACTITE = null;
    static ResourceKey<DamageType> FLY_INTO_WALL = null;
    static ResourceKey<DamageType> GENERIC_KILL = null;
    static ResourceKey<DamageType> IN_WALL = null;
    static ResourceKey<DamageType> INDIRECT_MAGIC = null;
    static ResourceKey<DamageType> LIGHTNING_BOLT = null;
    static ResourceKey<DamageType> MAGIC = null;
    static ResourceKey<DamageType> MOB_ATTACK = null;
    static ResourceKey<DamageType> MOB_ATTACK_NO_AGGRO = null;
    static ResourceKey<DamageType> ON_FIRE = null;
    static ResourceKey<DamageType> OUTSIDE_BORDER = null;
    static ResourceKey<DamageType> PLAYER_ATTACK = null;
    static ResourceKey<DamageType> STALAGMITE = null;
    static ResourceKey<DamageType> STARVE = null;
    static ResourceKey<DamageType> SWEET_BERRY_BUSH = null;
    static ResourceKey<DamageType> THORNS = null;
    static ResourceKey<DamageType> WITHER = null;
}
