/*
 * Draws crawling arcs around charging entities from an EmFx store keyed by entity id, fed by the
 * charging loop packet or by external callers. Each frame picks random arcs from a seed built from
 * the entity id and age. They go on a cylinder around the entity's bounding box. An external entry
 * whose entity is not loaded here uses its stored position and size instead.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.ChargingLoopEffect;

import java.util.Random;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Arcs crawling around a charging caster's body; more and bolder while something takes the charge. */
public final class ClientChargingSurround {
    /**
     * Packet entries are plain Loops; external ones are Arounds, which also carry a fallback
     * position.
     */
    private static final EmFx.Store<ClientChargingLoop.Loop> AROUND =
            new EmFx.Store<>(ClientChargingSurround::draw, false);

    /**
     * A surround shown for other code: on its entity while known here, else on a body {@code size} high and
     * wide at {@code pos}.
     */
    private static final class Around extends ClientChargingLoop.Loop {
        Vec3 pos;
        final float size;

        Around(int entity, boolean bold, Vec3 pos, float size) {
            super(entity, bold);
            this.pos = pos;
            this.size = size;
        }
    }

    private ClientChargingSurround() {
    }

    /** Bold draws it as while something takes the charge; returns its entry. */
    static Object external(int entity, boolean bold, Vec3 pos, float size) {
        return AROUND.add(new Around(entity, bold, pos, size));
    }

    static void move(Object around, Vec3 pos) {
        // Only Around entries move; any other object, null included, is ignored.
        if (around instanceof Around a) a.pos = pos;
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
        // While charging, five arcs 0.05 wide are drawn; otherwise two arcs 0.03 wide.
        int count = loop.charging ? 5 : 2;
        float width = loop.charging ? 0.05F : 0.03F;
        if (e != null) body(fx, e, loop.entity, loop.age, count, width, 0.8F);
        else if (loop instanceof Around a) body(fx, a.pos, a.size, a.size, loop.entity, loop.age, count, width, 0.8F);
    }

    /** {@code count} short arcs between random points on a cylinder around the entity's body. */
    static void body(EmFx fx, Entity e, int salt, int age, int count, float width, float alpha) {
        body(fx, e.getPosition(fx.partial), e.getBbWidth(), e.getBbHeight(), salt, age, count, width, alpha);
    }

    /** The same around a body {@code bodyWidth} wide and {@code h} high standing at {@code base}. */
    private static void body(EmFx fx, Vec3 base, double bodyWidth, double h, int salt, int age, int count, float width,
                             float alpha) {
        // The cylinder sits 0.2 outside the body, so a player 0.6 wide gets a radius of 0.5.
        double r = bodyWidth * 0.5 + 0.2;
        // A new generator on each call, seeded from the value EmFx.flicker returns for salt and
        // age, so the arcs do not depend on earlier draws.
        Random random = new Random(EmFx.flicker(salt, age));
        for (int i = 0; i < count; i++) {
            double a = random.nextDouble() * Math.PI * 2, y = random.nextDouble() * h;
            Vec3 from = base.add(Math.cos(a) * r, y, Math.sin(a) * r);
            // The end point moves up to half a radian around the cylinder and up to 0.4 up or down
            // from the start, which keeps each arc short.
            a += random.nextDouble() - 0.5;
            Vec3 to = base.add(Math.cos(a) * r, y + random.nextDouble() * 0.8 - 0.4, Math.sin(a) * r);
            fx.arc(from, to, random.nextLong(), 0.12F, width, alpha);
        }
    }
}
