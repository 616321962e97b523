/*
 * Stores one FOREVER EmFx entry per charging entity, replaced or removed by the charging loop
 * packet, and draws two glows at that entity's hand every frame. Loop is also used by
 * ClientChargingSurround.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.ChargingLoopEffect;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The Current Charging glow at the caster's hand, pulsing, brighter while something takes the charge. */
public final class ClientChargingLoop {
    static class Loop extends EmFx.Entry {
        final int entity;
        final boolean charging;

        Loop(int entity, boolean charging) {
            super(EmFx.FOREVER);
            this.entity = entity;
            this.charging = charging;
        }
    }

    private static final EmFx.Store<Loop> LOOPS = new EmFx.Store<>(ClientChargingLoop::draw, false);

    private ClientChargingLoop() {
    }

    public static void receive(ChargingLoopEffect packet) {
        if (packet.on()) {
            // A new on packet replaces the entry, so its age, and with it the pulse phase, starts
            // again.
            LOOPS.entries.put(packet.entityId(), new Loop(packet.entityId(), packet.charging()));
        } else {
            LOOPS.entries.remove(packet.entityId());
        }
    }

    private static void draw(EmFx fx, Loop loop) {
        Entity e = EmFx.entity(loop.entity);
        // An entity that is not loaded here draws nothing but keeps its entry.
        if (e == null) return;
        Vec3 hand = EmFx.hand(e, fx.partial);
        // Pulse swings between 0.4 and 1.0, with a period of about 10.5 ticks (2π / 0.6).
        float pulse = 0.7F + 0.3F * (float) Math.sin((loop.age + fx.partial) * 0.6F);
        fx.glow(hand, (loop.charging ? 0.5F : 0.3F) * pulse, EmFx.GLOW, loop.charging ? 0.8F : 0.45F);
        fx.glow(hand, 0.15F, EmFx.CORE, pulse);
    }
}
