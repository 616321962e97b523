/*
 * Keeps one EmFx arc entry per charging entity, keyed by entity id. The charging loop packet
 * creates or removes the entry, and the target packet sets or clears where it points. External
 * callers get their own entries, which they move themselves. An entry lasts until something
 * removes it, and it draws only while both a start point and a target are known.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.ChargingArcTarget;
import io.github.belleto.reacademycraft.network.ChargingLoopEffect;

import javax.annotation.Nullable;

import net.minecraft.world.phys.Vec3;

/** The arc from a charging caster's hand into the block it charges. */
public final class ClientChargingArc {
    private static final class Arc extends EmFx.Entry {
        final int entity;
        /** Where an arc shown for other code starts while its entity is not known here. */
        @Nullable
        Vec3 from;
        @Nullable
        Vec3 target;

        Arc(int entity) {
            // FOREVER keeps the entry until it is taken out of the store.
            super(EmFx.FOREVER);
            this.entity = entity;
        }
    }

    private static final EmFx.Store<Arc> ARCS = new EmFx.Store<>(ClientChargingArc::draw, false);

    private ClientChargingArc() {
    }

    /** The loop starts and ends the caster's entry. */
    public static void receive(ChargingLoopEffect packet) {
        if (!packet.on()) {
            ARCS.entries.remove(packet.entityId());
        } else if (!ARCS.entries.containsKey(packet.entityId())) {
            ARCS.entries.put(packet.entityId(), new Arc(packet.entityId()));
        }
    }

    public static void receive(ChargingArcTarget packet) {
        // A target may arrive before the loop-on packet, so an on packet creates the entry; an off
        // packet only clears the target of an entry that already exists.
        Arc arc = packet.on() ? ARCS.entries.computeIfAbsent(packet.entityId(), Arc::new)
                : ARCS.entries.get(packet.entityId());
        if (arc != null) arc.target = packet.on() ? packet.target() : null;
    }

    /** An arc shown for other code, from the entity's hand or {@code from} to {@code target}; returns its entry. */
    static Object external(int entity, Vec3 from, Vec3 target) {
        Arc arc = ARCS.add(new Arc(entity));
        move(arc, from, target);
        return arc;
    }

    static void move(Object arc, Vec3 from, Vec3 target) {
        // Any other object, null included, is ignored.
        if (arc instanceof Arc a) {
            a.from = from;
            a.target = target;
        }
    }

    private static void draw(EmFx fx, Arc arc) {
        Vec3 from = EmFx.hand(arc.entity, arc.from, fx.partial);
        if (from != null && arc.target != null) {
            fx.arc(from, arc.target, EmFx.flicker(arc.entity, arc.age), 0.3F, 0.05F, 0.9F);
        }
    }
}
