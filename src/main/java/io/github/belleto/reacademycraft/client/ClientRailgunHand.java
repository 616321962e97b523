/*
 * Shows the Railgun charge cue for one player at a time. It keeps a Cue per player in an EmFx
 * store that lasts exactly Railgun.CHARGE_TICKS. Each frame it places a coin on an arc above the
 * hand and three sparks that spread out as the charge grows.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.RailgunHandEffect;
import io.github.belleto.reacademycraft.skill.Railgun;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** The Railgun hand cue: the coin flipped up from the caster's hand and falling back, sparks gathering. */
public final class ClientRailgunHand {
    private static final float[] COIN = {1F, 0.85F, 0.45F};

    private static final class Cue extends EmFx.Entry {
        final int entity;

        Cue(int entity) {
            // The cue's life equals the charge time, so progress reaches 1 at the shot.
            super(Railgun.CHARGE_TICKS);
            this.entity = entity;
        }
    }

    private static final EmFx.Store<Cue> CUES = new EmFx.Store<>(ClientRailgunHand::draw, false);

    private ClientRailgunHand() {
    }

    /** Returns the cue's entry, for callers that keep it. */
    public static Object receive(RailgunHandEffect packet) {
        Cue cue = new Cue(packet.player());
        // A new packet for the same player replaces the running cue and starts it from zero again.
        CUES.entries.put(packet.player(), cue);
        return cue;
    }

    private static void draw(EmFx fx, Cue cue) {
        Entity e = EmFx.entity(cue.entity);
        // If the player is not loaded, the cue is skipped this frame but still ages.
        if (e == null) return;
        float t = cue.progress(fx.partial);
        Vec3 hand = EmFx.hand(e, fx.partial);
        // A parabola 1.2 blocks high; the coin's size swings as it spins.
        Vec3 coin = hand.add(0, 4.8 * t * (1 - t), 0);
        fx.glow(coin, 0.12F + 0.08F * (float) Math.abs(Math.sin((cue.age + fx.partial) * 1.3F)), COIN, 0.9F);
        // Sparks around the hand build up towards the shot.
        for (int i = 0; i < 3; i++) {
            // An offset of 7 per spark keeps the three sparks out of phase.
            double a = (cue.age + i * 7) * 1.7;
            // The spark reach scales with t, from nothing to 0.4 across and 0.3 up.
            Vec3 tip = hand.add(Math.cos(a) * 0.4 * t, Math.sin(a * 1.3) * 0.3 * t, Math.sin(a) * 0.4 * t);
            fx.arc(hand, tip, EmFx.flicker(cue.entity + i, cue.age), 0.1F, 0.03F, t);
        }
    }
}
