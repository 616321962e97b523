// Stand-in for the game/loader type net.minecraft.sounds.SoundEvents: not the game, only the members the mod calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public class SoundEvents {
    public static SoundEvent AMETHYST_BLOCK_RESONATE = null;
    public static SoundEvent AMETHYST_CLUSTER_BREAK = null;
    public static SoundEvent BEACON_DEACTIVATE = null;
    public static SoundEvent BEACON_POWER_SELECT = null;
    public static Holder<SoundEvent> GENERIC_EXPLODE = null;
    public static SoundEvent HOGLIN_CONVERTED_TO_ZOMBIFIED = null;
    public static SoundEvent MOOSHROOM_CONVERT = null;
    public static SoundEvent MOOSHROOM_SHEAR = null;
    public static SoundEvent PIGLIN_BRUTE_CONVERTED_TO_ZOMBIFIED = null;
    public static SoundEvent PIGLIN_CONVERTED_TO_ZOMBIFIED = null;
    public static SoundEvent PLAYER_ATTACK_SWEEP = null;
    public static SoundEvent TADPOLE_GROW_UP = null;
}
