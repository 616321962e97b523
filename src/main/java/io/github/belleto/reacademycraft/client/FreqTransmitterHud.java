/*
 * A client toggle that, while on, asks the server about the block under the crosshair and draws
 * the reply beside it. tick sends a FreqRequest when the looked-at block changes, or again after
 * REFRESH_TICKS ticks on the same block; receive keeps only a reply for the block last asked
 * about; draw picks the text from that reply. All state is static and is reset on toggle and on
 * logout.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.FreqReply;
import io.github.belleto.reacademycraft.network.FreqRequest;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * The frequency transmitter app: while on, it asks the server about the block under the crosshair
 * and shows which wireless node that block is, or is linked to.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class FreqTransmitterHud {
    /** A block looked at for this long is asked about again, so renames and links show up. */
    static final int REFRESH_TICKS = 20;
    private static boolean on;
    private static @Nullable BlockPos asked;
    private static @Nullable FreqReply reply;
    private static int sinceAsked;

    private FreqTransmitterHud() {}

    static void toggle() {
        on = !on;
        asked = null;
        reply = null;
    }

    /** Only the answer for the block last asked about is kept. */
    public static void receive(FreqReply packet) {
        // Replies for a block no longer asked about, or that arrive while off, are dropped.
        if (on && packet.pos().equals(asked)) reply = packet;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!on || mc.player == null || mc.isPaused()) return;
        BlockPos pos = ClientTerminal.lookedAt();
        if (pos == null) {
            asked = null;
            reply = null;
        } else if (!pos.equals(asked) || ++sinceAsked >= REFRESH_TICKS) {
            // A refresh of the same block keeps the old reply until the new one arrives; a new
            // block clears it.
            if (!pos.equals(asked)) reply = null;
            asked = pos;
            sinceAsked = 0;
            ClientTerminal.send(new FreqRequest(pos));
        }
    }

    @SubscribeEvent
    public static void draw(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (!on || mc.player == null || mc.gui.hud.isHidden()) return;
        // No reply, a node itself, a block linked to nothing (empty name), or a block linked to a
        // named node.
        String key = reply == null ? "academy.freq.none"
                : reply.node() ? "academy.freq.node" : reply.name().isEmpty() ? "academy.freq.unlinked" : "academy.freq.linked";
        String text = Component.translatable(key, reply == null ? "" : reply.name()).getString();
        int x = mc.getWindow().getGuiScaledWidth() / 2 + 8, y = mc.getWindow().getGuiScaledHeight() / 2 + 8;
        // Half-transparent black box with 2 pixels of padding, starting 8 pixels right of and
        // below the screen centre.
        event.getGuiGraphics().fill(x - 2, y - 2, x + mc.font.width(text) + 2, y + mc.font.lineHeight, 0x80000000);
        event.getGuiGraphics().text(mc.font, text, x, y, 0xFFFFFFFF, false);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        on = false;
        asked = null;
        reply = null;
    }
}
