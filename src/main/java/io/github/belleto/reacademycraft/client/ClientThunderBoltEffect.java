/*
 * Draws thunder bolts. Each packet becomes a Bolt entry that lives LIFE ticks in an EmFx store. On
 * every frame, draw fades it with alpha = 1 − progress, arcing from the caster's hand to the
 * impact, glowing there, and arcing on to each branch point.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.ThunderBoltEffect;

import net.minecraft.world.phys.Vec3;

/** Thunder Bolts: the main bolt, the flash at its impact and the branches to the struck bystanders. */
public final class ClientThunderBoltEffect {
    private static final int LIFE = 10;

    private static final class Bolt extends EmFx.Entry {
        final ThunderBoltEffect bolt;
        /**
         * Seeds the arc flicker so two bolts that arrive together do not jitter alike; each branch
         * adds its own offset to this seed.
         */
        final int salt = (int) System.nanoTime();

        Bolt(ThunderBoltEffect bolt) {
            super(LIFE);
            this.bolt = bolt;
        }
    }

    private static final EmFx.Store<Bolt> BOLTS = new EmFx.Store<>(ClientThunderBoltEffect::draw, false);

    private ClientThunderBoltEffect() {
    }

    /** Returns the bolt's entry, for callers that keep it. */
    public static Object receive(ThunderBoltEffect packet) {
        return BOLTS.add(new Bolt(packet));
    }

    private static void draw(EmFx fx, Bolt b) {
        float alpha = 1F - b.progress(fx.partial);
        Vec3 to = b.bolt.to();
        fx.arc(EmFx.hand(b.bolt.entityId(), b.bolt.from(), fx.partial), to, EmFx.flicker(b.salt, b.age), 0.8F, 0.14F, alpha);
        // The glow shrinks from 3 at the start (alpha 1) to 0.5 as the bolt fades.
        fx.glow(to, 2.5F * alpha + 0.5F, EmFx.GLOW, alpha);
        int i = 0;
        for (Vec3 branch : b.bolt.branches()) {
            fx.arc(to, branch, EmFx.flicker(b.salt + ++i, b.age), 0.5F, 0.07F, alpha);
        }
    }
}
