// Stand-in for the game's ConstantFloat (not the game): a SampledFloat that is always the same value.
package net.minecraft.util.valueproviders;

import net.minecraft.util.RandomSource;

public class ConstantFloat implements SampledFloat {
    private final float value;

    private ConstantFloat(float value) { this.value = value; }

    public static ConstantFloat of(float value) { return new ConstantFloat(value); }
    @Override public float sample(RandomSource random) { return value; }
}
