/*
 * Shows Thunder Clap's aim and strike to its caster. Server packets fill a single slot, key 0, of
 * an EmFx store: an aim phase is held until replaced, a strike flash lasts FLASH ticks, and any
 * other phase clears the slot. external and move let other code place and slide its own aim ring
 * in the same store, and draw picks the look by phase.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.ThunderClapPresentationEffect;
import io.github.belleto.reacademycraft.skill.ThunderClap;

import net.minecraft.world.phys.Vec3;

/**
 * The caster's own Thunder Clap view: a ring on the aimed point that widens with the charge, and a
 * fading flash there after the strike. The server sends it only to the caster.
 */
public final class ClientThunderClapPresentation {
    private static final int FLASH = 20;
    private static final float[] STRIKE = {1F, 1F, 1F};

    private static final class View extends EmFx.Entry {
        ThunderClapPresentationEffect state;

        View(ThunderClapPresentationEffect state, int life) {
            super(life);
            this.state = state;
        }
    }

    private static final EmFx.Store<View> VIEW = new EmFx.Store<>(ClientThunderClapPresentation::draw, false);

    private ClientThunderClapPresentation() {
    }

    public static void receive(ThunderClapPresentationEffect packet) {
        switch (packet.phase()) {
            // Each packet puts in a fresh View, so its age restarts, and with it the strike's fade
            // or the ring's pulse.
            case ThunderClapPresentationEffect.AIM -> VIEW.entries.put(0, new View(packet, EmFx.FOREVER));
            case ThunderClapPresentationEffect.STRIKE -> VIEW.entries.put(0, new View(packet, FLASH));
            default -> VIEW.entries.remove(0);
        }
    }

    /** An aim ring shown for other code at {@code at}, kept until removed; returns its entry. */
    static Object external(Vec3 at, float charge) {
        // The returned entry is the handle that move expects.
        return VIEW.add(new View(new ThunderClapPresentationEffect(ThunderClapPresentationEffect.AIM, at, charge),
                EmFx.FOREVER));
    }

    static void move(Object view, Vec3 at) {
        // Keeps phase and charge and replaces only the target; anything that is not a View is
        // ignored.
        if (view instanceof View v) v.state = new ThunderClapPresentationEffect(v.state.phase(), at, v.state.charge());
    }

    private static void draw(EmFx fx, View v) {
        // Lifted 0.05 blocks above the target.
        Vec3 at = v.state.target().add(0, 0.05, 0);
        float charge = v.state.charge();
        if (v.state.phase() == ThunderClapPresentationEffect.STRIKE) {
            float alpha = 1F - v.progress(fx.partial);
            // The strike ring widens from 1 to 7 while it fades; halfway through it is 4, with
            // alpha 0.5.
            fx.ring(at, 1F + 6F * v.progress(fx.partial), 0.4F, STRIKE, alpha);
            fx.glow(at.add(0, 1, 0), 4F * alpha, STRIKE, alpha);
            return;
        }
        // The ring pulses; it is dim while the charge is still too small to strike.
        float pulse = 0.75F + 0.25F * (float) Math.sin((v.age + fx.partial) * 0.5F);
        // Charge is compared with MIN_CHARGE taken as a fraction of MAX_CHARGE; the float cast
        // keeps that division fractional.
        boolean ready = charge >= ThunderClap.MIN_CHARGE / (float) ThunderClap.MAX_CHARGE;
        // The outer ring grows from 1 to 4 with charge, while the pulse swings its alpha between
        // 0.5 and 1 of the base.
        fx.ring(at, 1F + 3F * charge, 0.15F, EmFx.GLOW, pulse * (ready ? 0.9F : 0.35F));
        fx.ring(at, 0.4F, 0.1F, EmFx.CORE, pulse);
        fx.ribbon(at, at.add(0, 6, 0), 0.1F + 0.2F * charge, EmFx.GLOW, 0.4F * pulse);
    }
}
