package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.ChargingArcTarget;
import io.github.belleto.reacademycraft.network.ChargingLoopEffect;

import javax.annotation.Nullable;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The arc from a charging caster's hand into the block it charges. */
public final class ClientChargingArc {
    private static final class Arc extends EmFx.Entry {
        final int entity;
        @Nullable
        Vec3 target;

        Arc(int entity) {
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
        Arc arc = packet.on() ? ARCS.entries.computeIfAbsent(packet.entityId(), Arc::new)
                : ARCS.entries.get(packet.entityId());
        if (arc != null) arc.target = packet.on() ? packet.target() : null;
    }

    private static void draw(EmFx fx, Arc arc) {
        Entity e = EmFx.entity(arc.entity);
        if (e != null && arc.target != null) {
            fx.arc(EmFx.hand(e, fx.partial), arc.target, EmFx.flicker(arc.entity, arc.age), 0.3F, 0.05F, 0.9F);
        }
    }
}
