/*
 * Keeps one entry per caster and magnetic skill in an EmFx store and draws either the grip point
 * or the carried block. receive starts, updates or removes an entry from skill visual packets.
 * move shifts the entry's position and keeps the previous one for interpolation. draw runs every
 * frame at the interpolated point. The arc from the caster's hand appears only for kind 0 and only
 * while the caster is loaded.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.SkillVisual;
import io.github.belleto.reacademycraft.network.SkillVisualMove;
import io.github.belleto.reacademycraft.skill.MagneticManipulation;
import io.github.belleto.reacademycraft.skill.MagneticMovement;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The magnetism visuals: Magnetic Movement's arc from the caster to its grip, and Magnetic
 * Manipulation's block, carried on an arc (kind 0) or flying free (kind 1). Other skills' visuals are
 * ignored.
 */
public final class ClientMagneticEffects {
    /**
     * RGB tint passed to the box drawn for the manipulated block.
     */
    private static final float[] METAL = {0.6F, 0.65F, 0.75F};

    private static final class Fx extends EmFx.Entry {
        final int entity;
        final boolean manip;
        int kind;
        Vec3 pos;
        Vec3 prev;

        Fx(SkillVisual v, boolean manip) {
            super(EmFx.FOREVER);
            this.entity = v.entityId();
            this.manip = manip;
            this.pos = this.prev = v.pos();
        }
    }

    private static final EmFx.Store<Fx> ACTIVE = new EmFx.Store<>(ClientMagneticEffects::draw, false);

    private ClientMagneticEffects() {
    }

    /** Entries are keyed by caster and skill; -1 marks a skill drawn elsewhere. */
    private static int key(int entity, Identifier skill) {
        // Odd keys belong to Manipulation and even keys to Movement, so one caster can hold both
        // at once; entity 7 gives 15 and 14.
        if (MagneticManipulation.ID.equals(skill)) return entity * 2 + 1;
        return MagneticMovement.ID.equals(skill) ? entity * 2 : -1;
    }

    public static void receive(SkillVisual packet) {
        int key = key(packet.entityId(), packet.skill());
        if (key == -1) return;
        if (!packet.on()) {
            ACTIVE.entries.remove(key);
            return;
        }
        // A repeated on packet keeps the entry's position and age and only updates kind; the key's
        // low bit marks a Manipulation entry.
        Fx fx = ACTIVE.entries.computeIfAbsent(key, k -> new Fx(packet, (k & 1) == 1));
        fx.kind = packet.kind();
    }

    public static void move(SkillVisualMove packet) {
        Fx fx = ACTIVE.entries.get(key(packet.entityId(), packet.skill()));
        if (fx != null) {
            fx.prev = fx.pos;
            // prev takes the old pos so draw interpolates across the step; a second move within
            // one tick moves prev forward and can make the drawn point jump.
            fx.pos = packet.pos();
        }
    }

    private static void draw(EmFx fx, Fx m) {
        Entity caster = EmFx.entity(m.entity);
        Vec3 at = EmFx.lerp(m.prev, m.pos, fx.partial);
        if (m.manip) {
            fx.box(AABB.ofSize(at, 0.9, 0.9, 0.9), METAL, 0.5F);
        } else {
            fx.glow(at, 0.4F, EmFx.GLOW, 0.8F);
        }
        if (caster != null && m.kind == 0) {
            fx.arc(EmFx.hand(caster, fx.partial), at, EmFx.flicker(m.entity, m.age), 0.25F, 0.04F, 0.8F);
        }
    }
}
