/*
 * Covers the terminal from install through app settings, together with the HUD it drives. hud()
 * collects every string one RenderGuiEvent.Post frame draws, so tests assert translation keys and
 * arguments as drawn text. Installing gives the client all apps, shows an install notice and
 * announces new tutorials. Media tracks are added once each and played in turn. App toggles change
 * only an installed terminal and keep the tutorial. The freq transmitter HUD names the node in
 * view, or the node a viewed block is linked to, rereading every REFRESH_TICKS.
 */
package io.github.belleto.reacademycraft.client;

import static org.junit.jupiter.api.Assertions.*;

import host.ExampleHost;
import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.media.MediaPlayer;
import io.github.belleto.reacademycraft.energy.WirelessNetworks;
import io.github.belleto.reacademycraft.network.TerminalSetting;
import io.github.belleto.reacademycraft.network.TerminalSnapshot;
import io.github.belleto.reacademycraft.network.TutorialSnapshot;
import io.github.belleto.reacademycraft.terminal.TerminalApp;
import io.github.belleto.reacademycraft.terminal.TerminalApps;
import io.github.belleto.reacademycraft.terminal.TerminalState;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

public class TerminalTest {
    /** The text the HUD draws in one frame. */
    static List<String> hud() {
        List<String> drawn = new ArrayList<>();
        // The anonymous extractor records each string passed to text instead of drawing it.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphicsExtractor() {
            @Override public void text(Font font, String text, int x, int y, int color, boolean shadow) { drawn.add(text); }
        }));
        return drawn;
    }

    static boolean shows(String key, String arg) {
        // Matches by key prefix and argument substring; an empty argument matches any line with
        // that key.
        return hud().stream().anyMatch(s -> s.startsWith(key) && s.contains(arg));
    }

    /** Places an academy block (e.g. "wireless_node"), or air for null. */
    public static void place(ServerLevel level, BlockPos pos, String id) {
        // Null places air to clear a spot. Other ids are looked up in the academy namespace, and
        // getOrThrow throws for an unregistered one.
        Block block = id == null ? Blocks.AIR
                : BuiltInRegistries.BLOCK.getOrThrow(ResourceKey.create(Registries.BLOCK, TestGame.academy(id))).value();
        // UPDATE_ALL notifies neighbours and sends the change to clients.
        level.setBlock(pos, block.defaultBlockState(), Block.UPDATE_ALL);
    }

    @Test
    void installSyncsAppsAnnouncesTutorialsAndAddsMedia() {
        TestGame.fresh();
        ExampleHost host = TestGame.host();
        // Media commands are refused until the terminal is installed.
        assertTrue(host.line("/academy terminal media academy:song").get(0).startsWith("academy.terminal.not_installed"));
        assertFalse(ClientTerminal.installed());
        assertTrue(host.line("/academy terminal install").get(0).startsWith("academy.terminal.installed"));
        assertTrue(ClientTerminal.installed());
        assertEquals(TerminalApps.ALL, ClientTerminal.apps());
        assertTrue(shows("academy.terminal.installing", ""));
        // The login snapshot only set what was known; the install's new tutorials are announced.
        assertTrue(shows("academy.tutorial.new", ""));
        assertTrue(shows("academy.tutorial.skill_tree.name", ""));
        // The same track twice: the first command adds it, the second reports not_added.
        assertTrue(host.line("/academy terminal media academy:song").get(0).startsWith("academy.terminal.media.added"));
        assertTrue(host.line("/academy terminal media academy:song").get(0).startsWith("academy.terminal.media.not_added"));
        TerminalApp player = TerminalApps.byName("media_player");
        // Opening the media player plays the one added track.
        ClientTerminal.open(player);
        assertEquals(TestGame.academy("song"), MediaPlayer.playing().location());
        ClientTerminal.open(player); // after the last track, silence
        assertNull(MediaPlayer.playing());
    }

    @Test
    void appSettingChangesOnlyAnInstalledTerminalAndKeepsTheTutorial() {
        ServerPlayer p = TestGame.fresh();
        TerminalApp wireless = TerminalApps.byName("wireless");
        List<CustomPacketPayload> got = new ArrayList<>();
        // Records every payload sent to a client, so the last tutorial snapshot can be found
        // afterwards.
        BiConsumer<ServerPlayer, CustomPacketPayload> ear = (to, payload) -> got.add(payload);
        NetworkRegistry.CLIENT_PAYLOADS.add(ear);
        try {
            // Enabling an app before install leaves the server state unchanged.
            ClientTerminal.setApp(wireless, true);
            TestGame.ticks(1);
            assertFalse(TerminalState.has(p, wireless));
            TestGame.host().line("/academy terminal install");
            ClientTerminal.setApp(wireless, false);
            // An unknown app name must change nothing.
            ClientPacketDistributor.sendToServer(new TerminalSetting("nope", true));
            TestGame.ticks(1);
            assertFalse(TerminalState.has(p, wireless));
            // Disabling wireless leaves one app fewer on the client.
            assertEquals(TerminalApps.ALL.size() - 1, ClientTerminal.apps().size());
            assertFalse(ClientTerminal.apps().contains(wireless));
            // Walks the payloads newest first to find the last TutorialSnapshot.
            TutorialSnapshot last = (TutorialSnapshot) got.reversed().stream().filter(TutorialSnapshot.class::isInstance)
                    .findFirst().orElseThrow();
            assertTrue(last.tutorials().contains("wireless"));
        } finally {
            // Removed in finally, so later tests do not keep feeding this list.
            NetworkRegistry.CLIENT_PAYLOADS.remove(ear);
        }
        // A buffer holding a true flag and a count of 33 with nothing after it. Decoding must fail
        // with DecoderException.
        FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
        b.writeBoolean(true);
        b.writeVarInt(33);
        assertThrows(DecoderException.class, () -> TerminalSnapshot.decode(b));
    }

    @Test
    void freqTransmitterNamesTheNodeLookedAtOrTheOneTheBlockIsLinkedTo() {
        ServerPlayer p = TestGame.fresh();
        ServerLevel level = p.level();
        BlockPos at = new BlockPos(0, 64, 2), node = new BlockPos(3, 64, 3);
        TestGame.host().line("/academy terminal install");
        place(level, at, "wireless_node");
        TestGame.host().client.player.setXRot(35); // looks down at the block in front
        try {
            ClientTerminal.open(TerminalApps.byName("freq_transmitter"));
            TestGame.ticks(1);
            // A freshly placed node with no name is shown as "Unnamed".
            assertTrue(shows("academy.freq.node", "Unnamed"));
            // The viewed spot becomes a solar block, and a node is placed at node; the solar block
            // is not linked yet.
            place(level, at, "solar");
            place(level, node, "wireless_node");
            // Waits one refresh period, so the HUD rereads what the player looks at.
            TestGame.ticks(FreqTransmitterHud.REFRESH_TICKS);
            assertTrue(shows("academy.freq.unlinked", ""));
            // Linking the solar block to the node and renaming the node makes the HUD show "Hub".
            WirelessNetworks.of(level).link(at, node);
            ((WirelessNodeBlockEntity) level.getBlockEntity(node)).rename("Hub");
            TestGame.ticks(FreqTransmitterHud.REFRESH_TICKS);
            assertTrue(shows("academy.freq.linked", "Hub"));
        } finally {
            // Unlinks and clears both blocks in finally, so the shared world is left empty for
            // other tests.
            WirelessNetworks.of(level).unlink(at);
            place(level, at, null);
            place(level, node, null);
        }
    }
}
