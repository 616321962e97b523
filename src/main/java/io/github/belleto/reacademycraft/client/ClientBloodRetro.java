/*
 * Builds blood sprays from the server's Blood Retrograde packet or from other client code and
 * keeps them in an EmFx store, which draws and expires them. Each spray starts all 24 drops at its
 * origin with random velocities. The client tick then moves every drop and stores its previous
 * point, so draw can place each drop between the two points using the frame's partial tick. The
 * thread from the caster is drawn only in the first few ticks.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.BloodRetroEffect;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Blood Retrograde's burst: a brief thread from the caster's hand to the victim, then a spray of
 * blood flung out of the victim's body, falling and fading. Drawn and expired through {@link EmFx}.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientBloodRetro {
    /**
     * Lifetime in ticks, passed to EmFx.Entry; the fade in draw spans these 30 ticks.
     */
    private static final int LIFE = 30;
    /** Ticks the thread from the caster is shown. */
    private static final int THREAD = 5;
    private static final int DROPS = 24;
    private static final float[] BLOOD = {0.75F, 0.05F, 0.05F};

    private static final class Spray extends EmFx.Entry {
        final int caster;
        /** Where the thread starts while the caster is not known here; null for none. */
        @Nullable
        final Vec3 from;
        final Vec3 origin;
        /**
         * Parallel per-drop arrays: pos is the current point, last the point one tick earlier, and
         * vel the step added on the next tick.
         */
        final Vec3[] pos = new Vec3[DROPS];
        final Vec3[] last = new Vec3[DROPS];
        final Vec3[] vel = new Vec3[DROPS];

        Spray(int caster, Entity target) {
            // Seeded by the victim, so every viewer sees the same spray.
            this(caster, null, EmFx.centre(target, 1F), target.getId() * 31L + target.tickCount);
        }

        Spray(int caster, @Nullable Vec3 from, Vec3 origin, long seed) {
            super(LIFE);
            this.caster = caster;
            this.from = from;
            this.origin = origin;
            Random random = new Random(seed);
            for (int i = 0; i < DROPS; i++) {
                pos[i] = last[i] = origin;
                // The vertical part is 0.5 to 1.5 before normalising, so drops fly mostly upward,
                // at 0.15 to 0.4 blocks per tick.
                vel[i] = new Vec3(random.nextGaussian(), random.nextDouble() + 0.5, random.nextGaussian())
                        .normalize().scale(0.15 + random.nextDouble() * 0.25);
            }
        }
    }

    private static final EmFx.Store<Spray> SPRAYS = new EmFx.Store<>(ClientBloodRetro::draw, false);

    private ClientBloodRetro() {
    }

    public static void receive(BloodRetroEffect packet) {
        Entity target = EmFx.entity(packet.target());
        if (target != null) {
            SPRAYS.add(new Spray(packet.caster(), target));
        }
    }

    /** A spray shown for other code at {@code origin}, its thread from the caster or {@code from}; returns it. */
    static Object external(int caster, @Nullable Vec3 from, Vec3 origin) {
        // Seeded from the clock, so unlike packet sprays these differ from one call to the next.
        return SPRAYS.add(new Spray(caster, from, origin, System.nanoTime()));
    }

    /** Drops fly on under gravity and drag. */
    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // While the game is paused, drops do not move, so they resume from where they stopped.
        if (Minecraft.getInstance().isPaused()) {
            return;
        }
        for (Spray spray : SPRAYS.entries.values()) {
            for (int i = 0; i < DROPS; i++) {
                spray.last[i] = spray.pos[i];
                spray.pos[i] = spray.pos[i].add(spray.vel[i]);
                // Drag keeps 90% of the speed each tick, then gravity subtracts 0.04. A drop
                // launched at 0.3 upward moves 0.3, then its vertical speed becomes 0.23, then
                // 0.167.
                spray.vel[i] = spray.vel[i].scale(0.9).add(0, -0.04, 0);
            }
        }
    }

    private static void draw(EmFx fx, Spray spray) {
        float fade = 1F - spray.progress(fx.partial);
        Vec3 hand = EmFx.hand(spray.caster, spray.from, fx.partial);
        // The thread is shown only when a start point is known and only during the first five
        // ticks.
        if (hand != null && spray.age < THREAD) {
            fx.ribbon(hand, spray.origin, 0.03F, BLOOD, 0.8F);
        }
        for (int i = 0; i < DROPS; i++) {
            Vec3 head = EmFx.lerp(spray.last[i], spray.pos[i], fx.partial);
            // Each drop is a short streak along its flight.
            fx.ribbon(head.subtract(spray.vel[i].scale(1.5)), head, 0.07F, BLOOD, 0.9F * fade);
        }
    }
}
