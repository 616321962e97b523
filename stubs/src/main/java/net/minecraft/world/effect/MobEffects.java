// Stand-in for the game/loader type net.minecraft.world.effect.MobEffects: not the game, only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffects {
    public static Holder<MobEffect> BLINDNESS = null;
    public static Holder<MobEffect> DOLPHINS_GRACE = null;
    public static Holder<MobEffect> FIRE_RESISTANCE = null;
    public static Holder<MobEffect> JUMP_BOOST = null;
    public static Holder<MobEffect> NAUSEA = null;
    public static Holder<MobEffect> POISON = null;
    public static Holder<MobEffect> REGENERATION = null;
    public static Holder<MobEffect> RESISTANCE = null;
    public static Holder<MobEffect> SLOWNESS = null;
    public static Holder<MobEffect> SPEED = null;
    public static Holder<MobEffect> STRENGTH = null;
    public static Holder<MobEffect> WITHER = null;
}
