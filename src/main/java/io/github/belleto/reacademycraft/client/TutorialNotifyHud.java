/*
 * receive compares each snapshot with the known set and queues the names it had not seen. tick
 * keeps the head of the queue on screen for a set time and then drops it, and draw shows only that
 * head. known, PENDING and age are shared static state, and loggedOut resets all three, so the
 * next session starts with known null again.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.TutorialSnapshot;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;

/**
 * Announces newly unlocked tutorials in the top right corner, one after another. The first snapshot
 * of a session only sets what is known, so tutorials unlocked earlier are not announced again.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class TutorialNotifyHud {
    static final int SHOW_TICKS = 100;
    /**
     * Null until a session's first snapshot; that null is what stops every tutorial being
     * announced on join.
     */
    private static @Nullable Set<String> known;
    private static final Deque<String> PENDING = new ArrayDeque<>();
    private static int age;

    private TutorialNotifyHud() {}

    public static void receive(TutorialSnapshot snapshot) {
        if (known != null) {
            for (String tutorial : snapshot.tutorials()) {
                // Only additions are queued; a tutorial missing from a snapshot just drops out of
                // known.
                if (!known.contains(tutorial)) PENDING.add(tutorial);
            }
        }
        // Replaced rather than merged, so known always mirrors the latest snapshot.
        known = new HashSet<>(snapshot.tutorials());
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        // age times the head of the queue and advances only while something waits and the game is
        // not paused. Each name shows for 101 ticks: age climbs to 101, passes SHOW_TICKS, and the
        // name is polled.
        if (!PENDING.isEmpty() && !Minecraft.getInstance().isPaused() && ++age > SHOW_TICKS) {
            PENDING.poll();
            age = 0;
        }
    }

    @SubscribeEvent
    public static void draw(RenderGuiEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        String tutorial = PENDING.peek();
        if (tutorial == null || mc.player == null || mc.gui.hud.isHidden()) return;
        String head = Component.translatable("academy.tutorial.new").getString();
        String name = Component.translatable("academy.tutorial." + tutorial + ".name").getString();
        // The box fits the wider of the two lines plus 4 px each side and sits 4 px from the right
        // edge.
        int w = Math.max(mc.font.width(head), mc.font.width(name)) + 8;
        int x = mc.getWindow().getGuiScaledWidth() - w - 4;
        event.getGuiGraphics().fill(x, 4, x + w, 28, 0xB0000000);
        event.getGuiGraphics().text(mc.font, head, x + 4, 7, 0xFF45B3FF, false);
        event.getGuiGraphics().text(mc.font, name, x + 4, 17, 0xFFFFFFFF, false);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        known = null;
        PENDING.clear();
        age = 0;
    }
}
