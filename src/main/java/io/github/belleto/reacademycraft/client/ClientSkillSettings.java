package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.PendingSettingEdits;
import io.github.belleto.reacademycraft.network.SkillSettingEdit;
import io.github.belleto.reacademycraft.network.SkillSettingsSnapshot;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

/** The client half of the skill-settings channel. Cleared on every login and logout. */
@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientSkillSettings {

    /**
     * Starts as an empty immutable map, so value() returns null for every setting until the first
     * snapshot and again after reset().
     */
    private static Map<Identifier, String> values = Map.of();
    private static boolean readable;
    private static boolean received;

    /**
     * Edits this client has sent and the server has yet to answer. An entry arms when the edit is sent and disarms
     * when any snapshot arrives, granted or refused, so denial is not a special case. Entries also expire with time
     * (see {@link PendingSettingEdits}). {@link #request} never writes {@link #values}, so a denied edit snaps back on
     * the next snapshot rather than being undone here.
     */
    private static final PendingSettingEdits PENDING = new PendingSettingEdits();

    /** Game ticks seen this session — the expiry clock for {@link #PENDING}. */
    private static long ticks;

    /** Snapshots applied this session. */
    private static int snapshots;

    private ClientSkillSettings() {}

    /** Replace the local view with the server's state and settle every pending edit. */
    public static void receive(SkillSettingsSnapshot snapshot) {
        // Copied so later changes to the snapshot's map cannot reach this view; LinkedHashMap
        // keeps the snapshot's iteration order.
        values = new LinkedHashMap<>(snapshot.values());
        readable = snapshot.readable();
        received = true;
        snapshots++;
        PENDING.answered();
    }

    /** The locally held mirror of one setting, or {@code null} when nothing is held for it. */
    @Nullable
    public static String value(Identifier setting) {
        return values.get(setting);
    }

    /** Whether a snapshot has arrived and marked the settings readable. */
    public static boolean readable() {
        // The readable flag is ignored until a snapshot has arrived, so this is false between a
        // reset and the next snapshot.
        return received && readable;
    }

    /** Whether a snapshot has arrived since the last reset. */
    public static boolean received() {
        return received;
    }

    /** Whether any edit is awaiting the server's verdict. */
    public static boolean pending() {
        return !PENDING.isEmpty();
    }

    /** Whether an edit of this setting is awaiting the server's verdict. */
    public static boolean pending(Identifier setting) {
        return PENDING.contains(setting);
    }

    /** Snapshots applied this session. */
    public static int snapshots() {
        return snapshots;
    }

    /** Ask the server to change one setting. Nothing happens locally until the server answers. */
    public static void request(Identifier setting, String value) {
        // Before the first snapshot, or while the server reports the settings unreadable, the edit
        // is dropped and nothing is marked pending.
        if (!readable()) {
            return;
        }
        // Marked pending before sending and stamped with the current tick count, which expire()
        // later measures against.
        PENDING.sent(setting, ticks);
        ClientPacketDistributor.sendToServer(new SkillSettingEdit(setting, value));
    }

    /**
     * Both login and logout reset, so values from one server are never shown while connected to
     * the next.
     */
    @SubscribeEvent
    public static void skillSettingsOnLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        reset();
    }

    @SubscribeEvent
    public static void skillSettingsOnLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        reset();
    }

    @SubscribeEvent
    public static void skillSettingsOnClientTick(ClientTickEvent.Post event) {
        // Runs every client tick, connected or not, and nothing here resets it.
        ticks++;
        PENDING.expire(ticks);
    }

    /**
     * Clears the view and every pending edit; the snapshots counter and the tick clock keep
     * running.
     */
    public static void reset() {
        values = Map.of();
        received = false;
        readable = false;
        PENDING.answered();
    }
}
