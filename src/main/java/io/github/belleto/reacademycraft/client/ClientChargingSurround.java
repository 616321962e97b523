package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.ChargingLoopEffect;

import java.util.Random;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Arcs crawling around a charging caster's body; more and bolder while something takes the charge. */
public final class ClientChargingSurround {
    private static final EmFx.Store<ClientChargingLoop.Loop> AROUND =
            new EmFx.Store<>(ClientChargingSurround::draw, false);

    private ClientChargingSurround() {
    }

    public static void receive(ChargingLoopEffect packet) {
        if (packet.on()) {
            AROUND.entries.put(packet.entityId(), new ClientChargingLoop.Loop(packet.entityId(), packet.charging()));
        } else {
            AROUND.entries.remove(packet.entityId());
        }
    }

    private static void draw(EmFx fx, ClientChargingLoop.Loop loop) {
        Entity e = EmFx.entity(loop.entity);
        if (e != null) body(fx, e, loop.entity, loop.age, loop.charging ? 5 : 2, loop.charging ? 0.05F : 0.03F, 0.8F);
    }

    /** {@code count} short arcs between random points on a cylinder around the entity's body. */
    static void body(EmFx fx, Entity e, int salt, int age, int count, float width, float alpha) {
        Vec3 base = e.getPosition(fx.partial);
        double r = e.getBbWidth() * 0.5 + 0.2, h = e.getBbHeight();
        Random random = new Random(EmFx.flicker(salt, age));
        for (int i = 0; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2, y = random.nextDouble() * h;
            Vec3 from = base.add(Math.cos(a) * r, y, Math.sin(a) * r);
            a += random.nextDouble() - 0.5;
            Vec3 to = base.add(Math.cos(a) * r, y + random.nextDouble() * 0.8 - 0.4, Math.sin(a) * r);
            fx.arc(from, to, random.nextLong(), 0.12F, width, alpha);
        }
    }
}
