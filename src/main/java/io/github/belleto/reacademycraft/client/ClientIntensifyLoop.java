/*
 * Tracks Body Intensify loop packets per entity and draws current crawling over each body through
 * ClientChargingSurround. put is shared with ClientIntensifyHud, so the world store and the HUD
 * store follow the same rules: OFF removes the entry, a new phase replaces it, and a repeat of the
 * same phase leaves the entry and its age untouched. An entry's build value drives both the
 * strength of the world effect and the fill of the HUD bar.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.BodyIntensifyState;
import io.github.belleto.reacademycraft.network.IntensifyLoopEffect;

import net.minecraft.world.entity.Entity;

/** Current crawling over an intensified body: building up during the warmup, steady once active. */
public final class ClientIntensifyLoop {
    static final class Loop extends EmFx.Entry {
        final IntensifyLoopEffect state;

        Loop(IntensifyLoopEffect state) {
            super(EmFx.FOREVER);
            this.state = state;
        }

        /** 0..1 through the warmup, 1 once active. */
        float build(float partial) {
            // Zero warmup counts as fully built, so the division never runs on zero. Example:
            // warmup 20, age 10 and partial 0.5 give 10.5 / 20 = 0.525.
            return state.phase() == BodyIntensifyState.ACTIVE || state.warmup() == 0 ? 1F
                    : Math.min(1F, (age + partial) / state.warmup());
        }
    }

    private static final EmFx.Store<Loop> LOOPS = new EmFx.Store<>(ClientIntensifyLoop::draw, false);

    private ClientIntensifyLoop() {
    }

    public static void receive(IntensifyLoopEffect packet) {
        put(LOOPS, packet);
    }

    /** Keeps the entity's entry in step with the packet; the age restarts only when the phase changes. */
    static void put(EmFx.Store<Loop> store, IntensifyLoopEffect packet) {
        Loop old = store.entries.get(packet.entityId());
        if (packet.phase() == BodyIntensifyState.OFF) {
            store.entries.remove(packet.entityId());
        } else if (old == null || old.state.phase() != packet.phase()) {
            store.entries.put(packet.entityId(), new Loop(packet));
        }
    }

    private static void draw(EmFx fx, Loop loop) {
        Entity e = EmFx.entity(loop.state.entityId());
        float build = loop.build(fx.partial);
        // Build from 0 to 1 takes the count from 1 to 4 and scales the other two arguments
        // linearly; at build 0.5 the count is 1 + round(1.5) = 3.
        if (e != null) ClientChargingSurround.body(fx, e, loop.state.entityId(), loop.age, 1 + Math.round(3 * build),
                0.03F + 0.02F * build, 0.4F + 0.5F * build);
    }
}
