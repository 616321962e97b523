/*
 * Keeps short-lived Body Intensify discharge bursts in an EmFx store and draws each one as a
 * widening ring plus six arcs. Network packets enter through receive, keyed by entity id, so a new
 * burst on the same entity replaces the running one. Other code adds bursts through external,
 * which goes through the store's add and returns the entry. Each frame the store calls draw, which
 * anchors the burst to the entity if it is loaded here and otherwise to the fixed position given.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.IntensifyBurstEffect;

import java.util.Random;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The discharge when Body Intensify takes hold: a widening ring and arcs shooting out of the body. */
public final class ClientIntensifyBurst {
    /**
     * Lifetime in ticks that every burst entry is created with.
     */
    private static final int LIFE = 15;

    private static final class Burst extends EmFx.Entry {
        final IntensifyBurstEffect burst;
        /** Where a burst shown for other code stands while its entity is not known here. */
        @Nullable
        final Vec3 at;

        Burst(IntensifyBurstEffect burst, @Nullable Vec3 at) {
            super(LIFE);
            this.burst = burst;
            this.at = at;
        }
    }

    private static final EmFx.Store<Burst> BURSTS = new EmFx.Store<>(ClientIntensifyBurst::draw, false);

    private ClientIntensifyBurst() {
    }

    public static void receive(IntensifyBurstEffect packet) {
        BURSTS.entries.put(packet.entityId(), new Burst(packet, null));
    }

    /** A burst shown for other code, on the entity or at {@code at}; returns its entry. */
    static Object external(int entity, Vec3 at, float strength) {
        return BURSTS.add(new Burst(new IntensifyBurstEffect(entity, strength), at));
    }

    private static void draw(EmFx fx, Burst b) {
        Entity e = EmFx.entity(b.burst.entityId());
        // With neither a loaded entity nor a fallback position there is nothing to anchor to, so
        // nothing is drawn this frame.
        if (e == null && b.at == null) return;
        float t = b.progress(fx.partial), alpha = 1F - t;
        // The ring widens with progress toward a reach scaled by strength: strength 1 gives 3
        // blocks at t = 1 and 1.5 blocks at t = 0.5.
        float reach = (1.5F + 1.5F * b.burst.strength()) * t;
        fx.ring((e == null ? b.at : e.getPosition(fx.partial)).add(0, 0.1, 0), reach, 0.2F, EmFx.GLOW, alpha);
        Vec3 centre = e == null ? b.at : EmFx.centre(e, fx.partial);
        // Seeded with the entity id so the six arc directions stay fixed from frame to frame
        // instead of jumping about.
        Random random = new Random(b.burst.entityId());
        for (int i = 0; i < 6; i++) {
            // The y part runs from -0.3 to 0.7 rather than -0.5 to 0.5, so the arcs lean upward on
            // average.
            Vec3 out = new Vec3(random.nextDouble() - 0.5, random.nextDouble() - 0.3, random.nextDouble() - 0.5);
            fx.arc(centre, centre.add(out.normalize().scale(0.5 + reach)), EmFx.flicker(i, b.age), 0.25F, 0.05F, alpha);
        }
    }
}
