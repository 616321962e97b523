// Stand-in for the game/loader type net.minecraft.world.effect.MobEffect: not the game, only the members the mod calls.
package net.minecraft.world.effect;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    protected MobEffect() {}
    public MobEffect(MobEffectCategory p0, int p1) {}
    protected boolean applyEffectTick(ServerLevel p0, LivingEntity p1, int p2) { throw new UnsupportedOperationException("stand-in: applyEffectTick"); }
    public MobEffectCategory getCategory() { throw new UnsupportedOperationException("stand-in: getCategory"); }
    protected boolean shouldApplyEffectTickThisTick(int p0, int p1) { throw new UnsupportedOperationException("stand-in: shouldApplyEffectTickThisTick"); }
}
