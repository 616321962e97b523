/*
 * Mirrors the server's Flashing on/off flag and cooldown, and turns movement-key double taps into
 * flash requests. receive overwrites the flag and the cooldown, and tick counts the cooldown down
 * locally between reports. tick also watches the four movement keys for presses and pairs each
 * press with the previous one on the same key. It sends a FlashingPerform for that direction when
 * the pair is close enough in time and nothing is pending. renderFrame reads the DOWN state that
 * tick leaves behind to preview where a flash would land. Logging out calls reset, so nothing
 * carries into the next connection.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.FlashingPerform;
import io.github.belleto.reacademycraft.network.FlashingState;
import io.github.belleto.reacademycraft.skill.Flashing;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The local player's Flashing, as the server reports it. While it runs, a movement key tapped twice
 * within {@link #DOUBLE_TAP} ticks asks for a flash that way, once the server's interval has passed;
 * the landing spot of the held direction is previewed while a flash is ready.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientFlashing {
    /**
     * Example: a first press at clock 100 pairs with a second press at clock 107 (gap 7). A second
     * press at clock 108 does not pair, and it becomes the new first tap.
     */
    public static final int DOUBLE_TAP = 7;
    private static final float[] PREVIEW = {0.55F, 0.85F, 1F};

    /**
     * Set only by receive and cleared by reset; it gates both the tap handling and the preview.
     */
    private static boolean on;
    /** Ticks until the next flash is ready. */
    private static int cooldown;
    /**
     * Counts unpaused ticks while a player exists and is never reset; only differences against
     * TAPPED are used.
     */
    private static int clock;
    /** Per direction (forward, back, left, right): tick of the last lone tap, and whether the key was down. */
    private static final int[] TAPPED = new int[4];
    private static final boolean[] DOWN = new boolean[4];

    static {
        // Without this, TAPPED would start at 0, and a press within the first DOUBLE_TAP ticks
        // would count as the second of a pair.
        reset();
    }

    private ClientFlashing() {
    }

    /** Off, nothing pending, and no earlier tap can pair with the next one. */
    private static void reset() {
        on = false;
        cooldown = 0;
        // Half of MIN_VALUE, so clock minus this stays a large positive gap instead of
        // overflowing, and no press can pair with it.
        Arrays.fill(TAPPED, Integer.MIN_VALUE / 2);
        Arrays.fill(DOWN, false);
    }

    /**
     * Replaces both values wholesale; between reports, tick counts cooldown down on its own.
     */
    public static void receive(FlashingState state) {
        on = state.on();
        cooldown = state.cooldown();
    }

    /** Forward, back, left, right: the order of {@link FlashingPerform#direction}. */
    private static KeyMapping[] keys(Minecraft mc) {
        return new KeyMapping[]{mc.options.keyUp, mc.options.keyDown, mc.options.keyLeft, mc.options.keyRight};
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing advances while paused, so the clock and cooldown stay frozen and a pause cannot
        // bridge a double tap.
        if (mc.player == null || mc.isPaused()) return;
        clock++;
        if (cooldown > 0) cooldown--;
        // When steering is false, every key reads as up. A key still held when steering resumes
        // therefore counts as a fresh press.
        boolean steering = on && mc.gui.screen() == null && mc.isWindowActive();
        KeyMapping[] keys = keys(mc);
        for (int i = 0; i < 4; i++) {
            // A marked key is the frame that gave focus, not a tap.
            boolean down = steering && keys[i].isDown() && !ClientFocusMarks.marked(keys[i]);
            // Acts only on the press edge, so holding a key never repeats a tap.
            if (down && !DOWN[i]) {
                // A press that fails any of these tests, for example during cooldown, becomes the
                // first tap of a new pair.
                if (clock - TAPPED[i] <= DOUBLE_TAP && cooldown == 0 && mc.getConnection() != null) {
                    ClientPacketDistributor.sendToServer(new FlashingPerform(i));
                    // Clearing it means a third quick press starts a new pair instead of flashing
                    // again.
                    TAPPED[i] = Integer.MIN_VALUE / 2;
                } else {
                    TAPPED[i] = clock;
                }
            }
            DOWN[i] = down;
        }
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        WorldSubmits.on(event, WorldSubmits.Stage.AFTER_PARTICLES, ClientFlashing::renderFrame);
    }

    private static void renderFrame(WorldFrame frame) {
        Minecraft mc = Minecraft.getInstance();
        if (!on || cooldown > 0 || mc.player == null) return;
        int held = -1;
        // When several keys are held, the first in forward, back, left, right order wins.
        for (int i = 0; i < 4 && held < 0; i++) if (DOWN[i]) held = i;
        if (held < 0) return;
        PlayerAbilityData data = AbilityCapabilities.of(mc.player).orElse(null);
        // The distance comes from Flashing proficiency, or from 0 when the player has no ability
        // data. A null destination means no marker is drawn.
        Vec3 at = Flashing.destination(mc.player, held,
                Flashing.distance(data == null ? 0F : data.getProficiency(Flashing.ID)));
        if (at == null) return;
        Immediate.Vertices b = ClientTeleporterBursts.begin();
        ClientTeleporterBursts.marker(b, frame.getPoseStack().last().pose(), frame.getCamera().position(),
                at.add(0, 0.1, 0), 0.6F, PREVIEW, 0.6F);
        ClientTeleporterBursts.end(b);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }
}
