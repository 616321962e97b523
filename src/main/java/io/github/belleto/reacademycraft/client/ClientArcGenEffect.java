/*
 * Wraps each Arc Generation packet in a short-lived EmFx entry that draws one flickering arc from
 * the caster's hand to the packet's end point, fading out over six ticks.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.ArcGenEffect;

/** Arc Generation arcs: each flickers for a few ticks and fades. */
public final class ClientArcGenEffect {
    private static final int LIFE = 6;

    private static final class Arc extends EmFx.Entry {
        final ArcGenEffect arc;
        /**
         * Taken from the clock when the entry is made, so two arcs between the same points still
         * flicker differently.
         */
        final int salt = (int) System.nanoTime();

        Arc(ArcGenEffect arc) {
            super(LIFE);
            this.arc = arc;
        }
    }

    private static final EmFx.Store<Arc> ARCS = new EmFx.Store<>(ClientArcGenEffect::draw, false);

    private ClientArcGenEffect() {
    }

    /** Returns the arc's entry, for callers that keep it. */
    public static Object receive(ArcGenEffect packet) {
        return ARCS.add(new Arc(packet));
    }

    private static void draw(EmFx fx, Arc a) {
        boolean strong = a.arc.strong();
        // The last argument goes from 1 toward 0 as the entry ages.
        fx.arc(EmFx.hand(a.arc.entityId(), a.arc.from(), fx.partial), a.arc.to(), EmFx.flicker(a.salt, a.age), strong ? 0.6F : 0.35F,
                strong ? 0.09F : 0.05F, 1F - a.progress(fx.partial));
    }
}
