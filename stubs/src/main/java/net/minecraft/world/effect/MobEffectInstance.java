// Stand-in for the game/loader type net.minecraft.world.effect.MobEffectInstance: not the game, only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public class MobEffectInstance {
    protected MobEffectInstance() {}
    public MobEffectInstance(Holder<MobEffect> p0) {}
    public MobEffectInstance(Holder<MobEffect> p0, int p1, int p2) {}
    public MobEffectInstance(Holder<MobEffect> p0, int p1, int p2, boolean p3, boolean p4, boolean p5) {}
    public static int INFINITE_DURATION = 0;
    public Holder<MobEffect> getEffect() { throw new UnsupportedOperationException("stand-in: getEffect"); }
    public boolean isInfiniteDuration() { throw new UnsupportedOperationException("stand-in: isInfiniteDuration"); }
}
