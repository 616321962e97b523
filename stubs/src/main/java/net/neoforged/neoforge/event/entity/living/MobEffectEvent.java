// Stand-in for the game/loader type net.neoforged.neoforge.event.entity.living.MobEffectEvent: not the game, only the members the mod calls.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.core.Holder;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class MobEffectEvent extends LivingEvent {
    public MobEffectInstance getEffectInstance() { return null; }

    public static class Applicable extends MobEffectEvent {
        public void setResult(MobEffectEvent.Applicable.Result p0) {}

        public enum Result {
            DO_NOT_APPLY;
        }
    }

    public static class Remove extends MobEffectEvent implements ICancellableEvent {
        public Holder<MobEffect> getEffect() { return null; }
    }
}
