/*
 * Draws vector shock waves. receive turns a VmWave packet within range of the local player into a
 * Wave entry that lives LIFE ticks in an EmFx store. On each frame, draw maps the entry's progress
 * to three staggered rings that slide out along the wave's axis, growing and fading, and ring
 * builds each one from 24 quads in the plane across the axis.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.VmWave;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;

/**
 * The vector shock waves (Directed Shock, Directed Blastwave): three rings of compressed air that
 * run ahead along the wave's direction, widening and fading over half a second. Drawn and expired
 * through {@link EmFx}.
 */
public final class ClientVmWaves {
    private static final int LIFE = 10;
    private static final float[] AIR = {0.7F, 0.8F, 1F};

    private static final class Wave extends EmFx.Entry {
        final Vec3 pos;
        final Vec3 axis;
        final float size;

        Wave(VmWave packet) {
            super(LIFE);
            pos = packet.pos();
            // A direction too short to normalise falls back to straight up, so ring always
            // receives a unit axis.
            axis = packet.dir().lengthSqr() < 1.0e-6 ? new Vec3(0, 1, 0) : packet.dir().normalize();
            size = packet.size();
        }
    }

    private static final EmFx.Store<Wave> WAVES = new EmFx.Store<>(ClientVmWaves::draw, false);

    private ClientVmWaves() {
    }

    /** Waves farther than the send range (from a stale position) are dropped; returns the wave's entry, or null. */
    @Nullable
    public static Object receive(VmWave packet) {
        Minecraft mc = Minecraft.getInstance();
        // Without a local player nothing is added; the check compares squared distances, which
        // avoids a square root.
        if (mc.player != null && mc.player.position().distanceToSqr(packet.pos()) <= VmWave.RANGE * VmWave.RANGE) {
            return WAVES.add(new Wave(packet));
        }
        return null;
    }

    private static void draw(EmFx fx, Wave wave) {
        float t = wave.progress(fx.partial);
        for (int i = 0; i < 3; i++) {
            // Each ring starts a little after the one before it.
            float k = Math.max(0F, Math.min(1F, (t - i * 0.15F) / 0.7F));
            // Ring i runs from t = 0.15i to 0.15i + 0.7. Example at t = 0.5: k is 0.71, 0.5 and
            // 0.29. The first ring is gone after t = 0.7, and the last lasts to the end; a ring at
            // k of 0 or 1 is not drawn.
            if (k > 0F && k < 1F) {
                // At k, the ring sits size × 0.5k along the axis, with radius size × 0.6k and
                // width 0.06 × size, and its alpha falls from 0.5 to 0.
                ring(fx, wave.pos.add(wave.axis.scale(wave.size * 0.5 * k)), wave.axis, wave.size * 0.6 * k,
                        0.06 * wave.size, AIR, 0.5F * (1F - k));
            }
        }
    }

    /** A flat ring around {@code axis}. */
    static void ring(EmFx fx, Vec3 centre, Vec3 axis, double radius, double width, float[] rgb, float alpha) {
        // Crossing the axis with any vector not near it gives a perpendicular u. Up is swapped for
        // x when the axis is within |y| ≥ 0.9 of vertical, so the cross product never nears zero.
        Vec3 u = axis.cross(Math.abs(axis.y) < 0.9 ? new Vec3(0, 1, 0) : new Vec3(1, 0, 0)).normalize();
        // u and v span the plane across the axis.
        Vec3 v = axis.cross(u).normalize();
        int n = 24;
        for (int i = 0; i < n; i++) {
            // Each segment covers 1/24 of the circle, which is 15 degrees.
            double a0 = Math.PI * 2 * i / n, a1 = Math.PI * 2 * (i + 1) / n;
            Vec3 o0 = u.scale(Math.cos(a0)).add(v.scale(Math.sin(a0)));
            Vec3 o1 = u.scale(Math.cos(a1)).add(v.scale(Math.sin(a1)));
            fx.quad(centre.add(o0.scale(radius)), centre.add(o1.scale(radius)),
                    centre.add(o1.scale(radius + width)), centre.add(o0.scale(radius + width)), rgb, alpha);
        }
    }
}
