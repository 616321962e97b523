/*
 * Drives the tech screen against the wireless page as a player would: it opens a TechScreen on a
 * block, clicks list rows and types characters, then checks the block entity or WirelessNetworks
 * state and the latest WirelessPageReply the server sent. A payload listener registered before
 * each test collects every reply in order, so last() is the page produced by the most recent edit.
 * The second test also checks that a request from out of reach gets no reply and that decoding
 * rejects a node count above MAX_NODES.
 */
package io.github.belleto.reacademycraft.network;

import static io.github.belleto.reacademycraft.client.TerminalTest.place;
import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.TechScreen;
import io.github.belleto.reacademycraft.energy.WirelessNetworks;
import io.github.belleto.reacademycraft.world.block.entity.WirelessNodeBlockEntity;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The tech screen's wireless page: node settings and links, every edit answered with a fresh page. */
class WirelessTest {
    /**
     * Copy-on-write, so the listener can append replies while the test reads size() and getLast()
     * without locking.
     */
    private final List<WirelessPageReply> pages = new CopyOnWriteArrayList<>();
    /**
     * Sees every payload sent to any client and keeps only wireless page replies, whichever player
     * they go to.
     */
    private final BiConsumer<ServerPlayer, CustomPacketPayload> ear = (to, p) -> {
        if (p instanceof WirelessPageReply page) pages.add(page);
    };
    /**
     * The node and the block that links to it, three blocks apart on each axis, close enough for
     * the node to be listed on the user's page.
     */
    private final BlockPos nodeAt = new BlockPos(0, 64, 3), user = new BlockPos(3, 64, 0);
    private ServerLevel level;

    @BeforeEach
    void listen() {
        level = TestGame.fresh().level();
        NetworkRegistry.CLIENT_PAYLOADS.add(ear);
    }

    @AfterEach
    void clear() {
        // Unlinks before removing the blocks, so a later test on the same level starts with no
        // link, node or user block.
        NetworkRegistry.CLIENT_PAYLOADS.remove(ear);
        WirelessNetworks.of(level).unlink(user);
        place(level, nodeAt, null);
        place(level, user, null);
    }

    private WirelessPageReply last() {
        return pages.getLast();
    }

    private static TechScreen open(BlockPos target) {
        TechScreen screen = new TechScreen(target);
        TestGame.host().client.gui.setScreen(screen);
        // One tick lets the screen's opening request reach the server and the first page come back
        // before the caller checks last().
        TestGame.ticks(1);
        return screen;
    }

    /** Clicks row {@code row} of the screen's list (rows 60 units high from 120, drawn at 1/4, centred). */
    private static void click(TechScreen s, int row) {
        // The y is the top of the centred panel plus the middle of the row, scaled by 0.25: 150 is
        // 120 plus half a 60-unit row, so row 2 lands (150 + 120) × 0.25 = 67.5 below the panel's
        // top.
        s.mouseClicked(new MouseButtonEvent(s.width / 2.0, (s.height - 923 * .25) / 2 + (150 + row * 60) * .25,
                new MouseButtonInfo(0, 0)), false);
        TestGame.ticks(1);
    }

    private static void type(TechScreen s, String text) {
        // Each code point goes in as one character event to whichever field has focus.
        text.codePoints().forEach(c -> s.charTyped(new CharacterEvent(c, 0)));
    }

    @Test
    void nodePasswordAndNameChangeOnlyWithTheCurrentPassword() {
        place(level, nodeAt, "wireless_node");
        WirelessNodeBlockEntity node = (WirelessNodeBlockEntity) level.getBlockEntity(nodeAt);
        TechScreen screen = open(nodeAt);
        // A fresh node: named Unnamed, not locked, linked to nothing, with no nodes listed.
        assertEquals(new WirelessPageReply(nodeAt, true, "Unnamed", false, null, List.of()), last());
        click(screen, 2); // new password
        type(screen, "abc");
        click(screen, 4); // set password
        assertEquals("abc", node.password());
        assertTrue(last().locked());
        click(screen, 0); // name
        type(screen, "X");
        click(screen, 3); // rename, current password left empty
        assertEquals("Unnamed", node.nodeName());
        click(screen, 1);
        type(screen, "abc");
        click(screen, 0); // the refused edit's page put the real name back in the field
        type(screen, "X");
        click(screen, 3);
        assertEquals("UnnamedX", node.nodeName());
        assertEquals("UnnamedX", last().name());
    }

    @Test
    void aBlockLinksToANodeInRangeWithItsPasswordAndUnlinks() {
        place(level, nodeAt, "wireless_node");
        ((WirelessNodeBlockEntity) level.getBlockEntity(nodeAt)).setPassword("abc");
        place(level, user, "solar");
        TechScreen screen = open(user);
        assertEquals(List.of(new WirelessPageReply.Entry(nodeAt, "Unnamed", true)), last().nodes());
        click(screen, 2); // the node, no password typed
        assertNull(WirelessNetworks.of(level).connectionOf(user));
        type(screen, "abc");
        click(screen, 2);
        assertEquals(nodeAt, WirelessNetworks.of(level).connectionOf(user).node());
        assertEquals(nodeAt, last().linked());
        click(screen, 1); // unlink
        assertNull(WirelessNetworks.of(level).connectionOf(user));
        assertNull(last().linked());
        // Out of reach nothing is answered.
        TestGame.host().player.snapTo(0.5, 64, 14.5, 0, 0);
        // Records the reply count before the out-of-reach request, so any page it produced would
        // show as a change in size.
        int answered = pages.size();
        ClientPacketDistributor.sendToServer(new WirelessPageRequest(user));
        TestGame.ticks(1);
        assertEquals(answered, pages.size());
        FriendlyByteBuf b = new FriendlyByteBuf(Unpooled.buffer());
        new WirelessPageReply(user, false, "", false, null, List.of()).encode(b);
        // Drops the last byte, which the test takes to be the empty node list's one-byte count,
        // and writes MAX_NODES + 1 in its place so decode meets a list one longer than allowed.
        b.writerIndex(b.writerIndex() - 1);
        b.writeVarInt(WirelessPageReply.MAX_NODES + 1);
        assertThrows(DecoderException.class, () -> WirelessPageReply.decode(b));
    }
}
