/*
 * Tracks and draws the local player's held teleporter aim. receive keeps the latest on-packet for
 * one of five teleporter skills and resets its age, and tick drops the aim when the level changes
 * or no refresh arrives within LAPSE unpaused ticks. renderFrame draws a cross at the target
 * through ClientTeleporterBursts' shared batch, coloured by whether the server marked it valid.
 * While the aim is Penetrate Teleport, click turns mouse presses into distance steps sent to the
 * server and swallows them.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.client.render.Immediate;
import io.github.belleto.reacademycraft.client.render.WorldFrame;
import io.github.belleto.reacademycraft.client.render.WorldSubmits;
import io.github.belleto.reacademycraft.network.AimState;
import io.github.belleto.reacademycraft.network.PenetrateDistance;
import io.github.belleto.reacademycraft.skill.FleshRipping;
import io.github.belleto.reacademycraft.skill.MarkTeleport;
import io.github.belleto.reacademycraft.skill.PenetrateTeleport;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.ShiftTeleport;
import io.github.belleto.reacademycraft.skill.TeleporterCasts;
import io.github.belleto.reacademycraft.skill.ThreateningTeleport;

import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ExtractLevelRenderStateEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The local player's held teleporter aim, as the server reports it, drawn as a marker (blue where a
 * release would act, red where it would be refused). While Penetrate Teleport aims, the left and right
 * mouse buttons step its distance out and in instead of attacking and using.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientTeleporterAim {
    /**
     * Only aims for these skills are handled here.
     */
    private static final Set<Identifier> SKILLS = Set.of(ThreateningTeleport.ID, PenetrateTeleport.ID,
            MarkTeleport.ID, FleshRipping.ID, ShiftTeleport.ID);
    /** An aim the server stopped refreshing (it resends every {@link TeleporterCasts#AIM_RESEND}) has lapsed. */
    private static final int LAPSE = 3 * TeleporterCasts.AIM_RESEND;
    /**
     * RGB for a target the server marks valid; REFUSED below is the colour used otherwise.
     */
    private static final float[] VALID = {0.55F, 0.85F, 1F};
    private static final float[] REFUSED = {1F, 0.25F, 0.2F};

    @Nullable
    private static AimState aim;
    /**
     * Client ticks since the last packet for the current aim, compared with LAPSE.
     */
    private static int age;
    /**
     * The level the aim arrived in; once the client is in a different level, the target position
     * no longer applies.
     */
    @Nullable
    private static ClientLevel world;
    /** The Penetrate Teleport distance chosen for this aim; NaN until a click chooses one. */
    private static double distance = Double.NaN;

    private ClientTeleporterAim() {
    }

    /** Keeps the teleporter aims of the local player; an aim of another skill is left to its receiver. */
    public static void receive(AimState packet) {
        Minecraft mc = Minecraft.getInstance();
        // Aims of other entities or other skills are ignored, and so is every packet while there
        // is no local player.
        if (!SKILLS.contains(packet.skill()) || mc.player == null || packet.entityId() != mc.player.getId()) return;
        if (!packet.on()) {
            // An off-packet clears only an aim of the same skill, so a stray off for another
            // teleporter leaves the current aim alone.
            if (aim != null && aim.skill().equals(packet.skill())) clear();
            return;
        }
        // The chosen distance survives resends of the same skill's aim, but it resets when an aim
        // starts fresh or switches skill.
        if (aim == null || !aim.skill().equals(packet.skill())) distance = Double.NaN;
        aim = packet;
        // Every packet, including a plain resend, restarts the lapse count.
        age = 0;
        world = mc.level;
    }

    private static void clear() {
        aim = null;
        world = null;
        distance = Double.NaN;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        // && binds tighter than ||, so age advances only while the game is not paused, while a
        // level change clears the aim at once even when paused. With AIM_RESEND at n ticks, an aim
        // whose refreshes stop is cleared on the (3n + 1)th unpaused tick.
        if (aim != null && (mc.level != world || !mc.isPaused() && ++age > LAPSE)) clear();
    }

    /** A press of the left or right button steps the penetrate distance by a block, from the full reach. */
    @SubscribeEvent
    public static void click(InputEvent.MouseButton.Pre event) {
        Minecraft mc = Minecraft.getInstance();
        // Action 1 is a press; buttons 0 and 1 are left and right.
        if (aim == null || !PenetrateTeleport.ID.equals(aim.skill()) || mc.player == null || mc.gui.screen() != null
                || event.getAction() != 1 || event.getButton() > 1) {
            return;
        }
        // Without ability data, maxDistance is given a proficiency of 0.
        PlayerAbilityData data = AbilityCapabilities.of(mc.player).orElse(null);
        float max = PenetrateTeleport.maxDistance(data == null ? 0F : data.getProficiency(PenetrateTeleport.ID));
        // The first click steps from the full reach; later clicks step from the last chosen
        // distance.
        double from = Double.isNaN(distance) ? max : distance;
        // Left adds a block and right takes one away, clamped to [MIN_DISTANCE, max]. Example with
        // max 10: a first left press stays at 10, and a right press then gives 9. If max is below
        // MIN_DISTANCE, the result is MIN_DISTANCE.
        distance = Math.max(PenetrateTeleport.MIN_DISTANCE, Math.min(max, from + (event.getButton() == 0 ? 1 : -1)));
        // The packet is sent only while connected; the local distance changes either way.
        if (mc.getConnection() != null) ClientPacketDistributor.sendToServer(new PenetrateDistance((float) distance));
        // Cancelling stops the same press from also attacking or using an item.
        event.setCanceled(true);
    }

    @SubscribeEvent
    public static void render(ExtractLevelRenderStateEvent event) {
        // Queued every frame; renderFrame returns at once when there is no aim.
        WorldSubmits.on(event, WorldSubmits.Stage.AFTER_PARTICLES, ClientTeleporterAim::renderFrame);
    }

    private static void renderFrame(WorldFrame frame) {
        // Read once into a local, so all of the drawing uses a single aim.
        AimState shown = aim;
        if (shown == null) return;
        Immediate.Vertices b = ClientTeleporterBursts.begin();
        // A 0.8-block cross at 0.9 alpha, drawn with the additive state that
        // ClientTeleporterBursts.begin sets and end restores.
        ClientTeleporterBursts.marker(b, frame.getPoseStack().last().pose(), frame.getCamera().position(),
                shown.target(), 0.8F, shown.valid() ? VALID : REFUSED, 0.9F);
        ClientTeleporterBursts.end(b);
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }
}
