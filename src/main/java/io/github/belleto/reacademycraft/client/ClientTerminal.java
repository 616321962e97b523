/*
 * Holds the client's view of its terminal and acts on it. Snapshots from the server replace the
 * installed flag, the app list and the media list whole, and nothing here edits them locally, so
 * setApp only asks the server and waits for the next snapshot. open checks that the app is on an
 * installed terminal, then, by its kind, sends a packet, opens a screen, toggles a HUD or steps
 * the media player. Logging out resets everything and stops playback.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.client.media.Media;
import io.github.belleto.reacademycraft.client.media.MediaPlayer;
import io.github.belleto.reacademycraft.network.MediaSnapshot;
import io.github.belleto.reacademycraft.network.TerminalOpenApp;
import io.github.belleto.reacademycraft.network.TerminalSetting;
import io.github.belleto.reacademycraft.network.TerminalSnapshot;
import io.github.belleto.reacademycraft.terminal.TerminalApp;
import io.github.belleto.reacademycraft.terminal.TerminalApps;

import java.util.List;
import java.util.Objects;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/**
 * The client's copy of its terminal: whether it is installed, its apps and its media tracks, as the
 * server last sent them. Opening an app happens here; the terminal HUD shows what this holds.
 */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientTerminal {
    /** How far the wireless apps look for the block in front of the player (within the server's reach). */
    static final double LOOK_RANGE = 6;
    private static boolean installed;
    /**
     * Starts empty; every snapshot swaps in a new unmodifiable list from Stream.toList.
     */
    private static List<TerminalApp> apps = List.of();
    private static List<Media> media = List.of();

    private ClientTerminal() {}

    public static void receive(TerminalSnapshot snapshot) {
        installed = snapshot.installed();
        // Names this client does not know are left out.
        apps = snapshot.apps().stream().map(TerminalApps::byName).filter(Objects::nonNull).toList();
    }

    public static void receive(MediaSnapshot snapshot) {
        // Every entry goes through Media.of in snapshot order, and nothing is filtered out.
        media = snapshot.media().stream().map(Media::of).toList();
    }

    public static boolean installed() {
        return installed;
    }

    /** The apps on the terminal, in list order; empty without a terminal. */
    public static List<TerminalApp> apps() {
        // The stored list is kept while the terminal is uninstalled, but callers see it only while
        // installed is true.
        return installed ? apps : List.of();
    }

    /**
     * Opens an app on the terminal. The skill tree is a menu the server opens; the wireless page is
     * for the block the player looks at; the media player steps to the next track.
     */
    public static void open(TerminalApp app) {
        Minecraft mc = Minecraft.getInstance();
        // Going through apps() means nothing opens without an installed terminal, or for an app
        // that is not on it.
        if (mc.player == null || !apps().contains(app)) return;
        switch (app.kind()) {
            // The skill tree goes through the server, which opens the menu; nothing is shown
            // locally.
            case SKILL_TREE -> send(new TerminalOpenApp(app.name()));
            case ABILITY_SETTINGS -> mc.gui.setScreen(new AbilitySettingsScreen(null));
            case VECTOR_ANALYSIS -> mc.gui.setScreen(new VectorAnalysisScreen(null));
            case WIRELESS -> {
                BlockPos pos = lookedAt();
                // If no block is in view within LOOK_RANGE, the wireless app does nothing.
                if (pos != null) mc.gui.setScreen(new TechScreen(pos));
            }
            case FREQ_TRANSMITTER -> FreqTransmitterHud.toggle();
            // The media player steps through the track list from the last MediaSnapshot.
            case MEDIA_PLAYER -> MediaPlayer.next(media);
        }
    }

    /** Asks the server to put an app on the terminal or take it off; the change comes back in a snapshot. */
    public static void setApp(TerminalApp app, boolean on) {
        // No local change is made: apps stays as it is until the server's next TerminalSnapshot.
        send(new TerminalSetting(app.name(), on));
    }

    static void send(CustomPacketPayload payload) {
        // With no connection, the payload is dropped without notice.
        if (Minecraft.getInstance().getConnection() != null) ClientPacketDistributor.sendToServer(payload);
    }

    /** The block the player looks at within {@link #LOOK_RANGE}, or null. */
    static @Nullable BlockPos lookedAt() {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return null;
        Vec3 eye = player.getEyePosition();
        // A ray of LOOK_RANGE blocks from the eye along the look direction, stopped by block
        // collision shapes and passing through fluids.
        BlockHitResult hit = player.level().clip(new ClipContext(eye, eye.add(player.getLookAngle().scale(LOOK_RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // A miss, meaning no block in range, gives null.
        return hit.getType() == HitResult.Type.BLOCK ? hit.getBlockPos() : null;
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        installed = false;
        apps = List.of();
        media = List.of();
        // Playback is also stopped, so a track does not keep playing after leaving the server.
        MediaPlayer.stop();
    }
}
