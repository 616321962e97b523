package io.github.belleto.reacademycraft.world;

import net.minecraft.core.registries.Registries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The port's mob effects.
 *
 * <p>Also an event subscriber: while a consume is in progress on the current thread, removal of
 * {@code "heaven"} is cancelled.
 */
@EventBusSubscriber(modid = "academy")
public final class AcademyEffects {
    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(Registries.MOB_EFFECT, "academy");

    /**
     * HEAVEN is shown on the entity but its tick never runs.
     */
    public static final DeferredHolder<MobEffect, MobEffect> HEAVEN =
            EFFECTS.register("heaven", DisplayOnlyEffect::new);

    /**
     * Depth of consume calls on this thread.
     *
     * <p>A counter rather than a boolean so that consume calls can nest.
     */
    private static final ThreadLocal<int[]> CONSUMING = ThreadLocal.withInitial(() -> new int[1]);

    private AcademyEffects() {}

    public static void register(IEventBus bus) {
        EFFECTS.register(bus);
    }

    /**
     * Every beginConsume needs a matching endConsume on the same thread. An extra end pushes the
     * count below zero, and the next begin then leaves consuming() false.
     */
    public static void beginConsume() {
        CONSUMING.get()[0]++;
    }

    public static void endConsume() {
        CONSUMING.get()[0]--;
    }

    public static boolean consuming() {
        return CONSUMING.get()[0] > 0;
    }

    /**
     * Cancels removal of {@link #HEAVEN} while a consume is in progress on this thread.
     */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void keepOnConsume(MobEffectEvent.Remove event) {
        // Runs at highest priority so the cancel is set before other listeners run. Removals of
        // any other effect, and all removals outside a consume, go through untouched.
        if (!consuming() || event.getEffect().value() != HEAVEN.get()) return;
        event.setCanceled(true);
    }

    /**
     * An effect that is only displayed; its tick is never applied.
     */
    public static final class DisplayOnlyEffect extends MobEffect {
        DisplayOnlyEffect() {
            super(MobEffectCategory.NEUTRAL, 0xFFFFFF);
        }

        /**
         * Returning true would keep the effect, but this method is never reached because
         * shouldApplyEffectTickThisTick always returns false.
         */
        @Override
        public boolean applyEffectTick(ServerLevel level, LivingEntity entity, int amplifier) {
            return true;
        }

        @Override
        public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
            return false;
        }
    }
}
