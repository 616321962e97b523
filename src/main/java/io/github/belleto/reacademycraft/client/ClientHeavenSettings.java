/*
 * Keeps the client's copy of the server's heaven settings: receive replaces it from a snapshot
 * packet, current and readable expose it, request sends one key-value edit to the server, and
 * logging out restores defaults.
 */
package io.github.belleto.reacademycraft.client;

import io.github.belleto.reacademycraft.network.HeavenSettingEdit;
import io.github.belleto.reacademycraft.network.HeavenSettingsSnapshot;
import io.github.belleto.reacademycraft.skill.HeavenSettings;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

@EventBusSubscriber(modid = "academy", value = Dist.CLIENT)
public final class ClientHeavenSettings {
    private static HeavenSettings current = new HeavenSettings();
    private static boolean readable;
    /**
     * Set by receive; readable() answers true only once a snapshot has arrived this session, and
     * logout clears both flags.
     */
    private static boolean received;

    private ClientHeavenSettings() {
    }

    public static void receive(HeavenSettingsSnapshot snapshot) {
        readable = snapshot.readable();
        received = true;
        current = HeavenSettings.load(snapshot.settings());
    }

    public static HeavenSettings current() {
        return current;
    }

    public static boolean readable() {
        return received && readable;
    }

    /**
     * Leaves current untouched; the local copy changes only when a later snapshot reaches receive.
     */
    public static void request(String key, String value) {
        ClientPacketDistributor.sendToServer(new HeavenSettingEdit(key, value));
    }

    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut event) {
        current = new HeavenSettings();
        received = false;
        readable = false;
    }
}
