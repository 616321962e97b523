/*
 * Shows a fixed-length progress bar in the centre of the screen after start is called. age is the
 * only state: start sets it to 0, tick advances it and drops it to -1 once it passes DURATION,
 * draw shows nothing while it is negative, and logging out stops it.
 */
package io.github.belleto.reacademycraft.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/** The install animation of the terminal: a progress bar in the middle of the screen that fills, then goes. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class TerminalInstallEffect {
    /**
     * The bar's length in ticks: three seconds at the normal tick rate.
     */
    static final int DURATION = 60;
    /** Ticks since the start; -1 while nothing plays. */
    private static int age = -1;

    private TerminalInstallEffect() {}

    /** Starts the animation over, also when one is still playing. */
    public static void start() {
        age = 0;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // A paused game freezes the bar. At age == DURATION, the last frame shows a full bar with
        // the installed text until the next tick ends it.
        if (age >= 0 && !Minecraft.getInstance().isPaused() && ++age > DURATION) age = -1;
    }

    @SubscribeEvent
    public static void draw(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        if (age < 0 || mc.player == null || mc.gui.hud.isHidden()) return;
        GuiGraphicsExtractor g = event.getGuiGraphics();
        int x = mc.getWindow().getGuiScaledWidth() / 2 - 60, y = mc.getWindow().getGuiScaledHeight() / 2 - 30;
        g.fill(x - 4, y - 4, x + 124, y + 22, 0xB0000000);
        String text = Component.translatable(age < DURATION ? "academy.terminal.installing" : "academy.terminal.installed").getString();
        g.text(mc.font, text, x, y, 0xFFFFFFFF, false);
        g.fill(x, y + 12, x + 120, y + 16, 0xFF303030);
        // Integer maths with the multiplication first; e.g. age 30 gives 120 * 30 / 60 = 60 pixels
        // filled.
        g.fill(x, y + 12, x + 120 * Math.min(age, DURATION) / DURATION, y + 16, 0xFF45B3FF);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        age = -1;
    }
}
