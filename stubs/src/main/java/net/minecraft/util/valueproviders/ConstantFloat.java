// Stand-in for the game/loader type net.minecraft.util.valueproviders.ConstantFloat: not the game, only the members the mod calls.
package net.minecraft.util.valueproviders;


public class ConstantFloat implements SampledFloat {
    public static ConstantFloat of(float p0) { throw new UnsupportedOperationException("stand-in: of"); }
}
