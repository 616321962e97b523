/*
 * Draws the local player's Body Intensify bar above the hotbar after the GUI renders. Loop packets
 * reach receive, which keeps only those for the local player in a private store whose draw
 * callback is null, so nothing is drawn in the world from it. draw reads that store's entry each
 * frame. The bar appears only while ClientBodyIntensify's phase is not OFF and an entry exists. It
 * fills with the loop's warmup build and, once active, switches colour and pulses its alpha.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.BodyIntensifyState;
import io.github.belleto.reacademycraft.network.IntensifyLoopEffect;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The local player's Body Intensify bar above the hotbar: it fills through the warmup and glows,
 * pulsing, while the body is intensified.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientIntensifyHud {
    private static final int WIDTH = 80, HEIGHT = 3, ABOVE_BOTTOM = 52;

    /** The local player's loop only; keyed by its entity id like the world loops. */
    private static final EmFx.Store<ClientIntensifyLoop.Loop> OWN = new EmFx.Store<>(null, false);

    private ClientIntensifyHud() {
    }

    public static void receive(IntensifyLoopEffect packet) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player != null && mc.player.getId() == packet.entityId()) ClientIntensifyLoop.put(OWN, packet);
    }

    @SubscribeEvent
    public static void draw(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (mc.player == null || mc.gui.hud.isHidden() || ClientBodyIntensify.phase() == BodyIntensifyState.OFF) return;
        ClientIntensifyLoop.Loop loop = OWN.entries.get(mc.player.getId());
        if (loop == null) return;
        boolean active = loop.state.phase() == BodyIntensifyState.ACTIVE;
        // Partial 0 is passed, so the fill steps once per tick with the entry's age rather than
        // moving smoothly between ticks.
        float fill = loop.build(0F);
        // While active, the alpha swings between 150 and 255 with the absolute sine of the age;
        // during the warmup it holds at 220.
        int alpha = active ? 150 + (int) (105 * Math.abs(Math.sin(loop.age * 0.15))) : 220;
        int x = (mc.getWindow().getGuiScaledWidth() - WIDTH) / 2;
        int y = mc.getWindow().getGuiScaledHeight() - ABOVE_BOTTOM;
        GuiGraphicsExtractor g = event.getGuiGraphics();
        // A half-transparent black frame one pixel larger on each side, drawn first so the
        // coloured fill sits on top of it.
        g.fill(x - 1, y - 1, x + WIDTH + 1, y + HEIGHT + 1, 0x80000000);
        // The alpha is shifted into the top byte of an ARGB colour; at fill 0.5 the coloured part
        // covers 40 of the 80 pixels.
        g.fill(x, y, x + Math.round(WIDTH * fill), y + HEIGHT, alpha << 24 | (active ? 0x9FD4FF : 0x5A8CFF));
    }
}
