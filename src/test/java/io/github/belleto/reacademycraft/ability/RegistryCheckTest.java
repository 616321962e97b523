/*
 * Checks the login handshake that compares ability registries between server and client. A fresh
 * player's client answers on its own. A check whose entries differ from the client's gets the
 * player disconnected with the problem count and the first five problems. A check left unanswered
 * times out after ANSWER_TICKS ticks. Verdicts that arrive outside a check, or that are malformed,
 * change nothing or are refused. expectAnswer puts the server back into waiting for a player, so a
 * test can run the check by hand after login without reconnecting.
 */
package io.github.belleto.reacademycraft.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientRegistryCheck;
import io.github.belleto.reacademycraft.network.AbilityRegistryCheck;
import io.github.belleto.reacademycraft.network.AbilityRegistryVerdict;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

class RegistryCheckTest {
    /**
     * Arms the wait with a deadline of the current game time plus ANSWER_TICKS, the same window
     * the timeout test counts against.
     */
    private static void expectAnswer(ServerPlayer player) {
        RegistryCheck.expectForTest(player, player.level().getGameTime() + RegistryCheck.ANSWER_TICKS);
    }

    @Test
    void matchingClientPassesTheLoginCheck() {
        // The client's answer counter is read before joining, so the check below shows the login
        // produced exactly one reply.
        int answered = ClientRegistryCheck.answered();
        ServerPlayer player = TestGame.fresh();
        assertEquals(answered + 1, ClientRegistryCheck.answered());
        // The reply has already cleared the pending state during the join, before any tick runs.
        assertFalse(RegistryCheck.pending(player));
        // One tick gives the server a turn to act on any open check; a matched registry leaves no
        // disconnect reason.
        TestGame.ticks(1);
        assertNull(player.connection.getDisconnectReason());
        assertTrue(TestGame.host().server.getPlayerList().getPlayers().contains(player));
    }

    @Test
    void mismatchDisconnectsListingTheFirstFiveProblems() {
        ServerPlayer player = TestGame.fresh();
        // Starting from the server's own entries makes the seven added categories the only
        // difference, so the client reports each of them as missing.
        List<String> entries = new ArrayList<>(RegistryCheck.entries(AbilityRegistry.INSTANCE));
        for (int i = 0; i < 7; i++) entries.add("category other:c" + i);
        expectAnswer(player);
        // No tick is run before the assertion, so the verdict and the disconnect complete within
        // this send; the reason carries the total 7 and only the first five problems, c0 to c4.
        AcademyNetwork.send(player, new AbilityRegistryCheck(entries));
        assertEquals("academy.registry.mismatch[7, missing category other:c0, missing category other:c1, "
                + "missing category other:c2, missing category other:c3, missing category other:c4]",
                player.connection.getDisconnectReason().getString());
        assertFalse(TestGame.host().server.getPlayerList().getPlayers().contains(player));
    }

    @Test
    void unansweredCheckDisconnectsAfter1200Ticks() {
        ServerPlayer player = TestGame.fresh();
        expectAnswer(player);
        // If the wait was armed at game time t, the deadline is t + ANSWER_TICKS. After exactly
        // ANSWER_TICKS ticks the time equals the deadline and the player is still connected; the
        // next tick is the first one past it.
        TestGame.ticks(RegistryCheck.ANSWER_TICKS);
        assertNull(player.connection.getDisconnectReason());
        TestGame.ticks(1);
        assertEquals("academy.registry.unverified", player.connection.getDisconnectReason().getString());
    }

    @Test
    void answersOutsideACheckOrOutOfBoundsChangeNothing() {
        ServerPlayer player = TestGame.fresh();
        // Not asked: even a mismatch verdict is ignored.
        ClientPacketDistributor.sendToServer(AbilityRegistryVerdict.of(List.of("extra category other:x")));
        assertNull(player.connection.getDisconnectReason());
        // A clean verdict ends the wait.
        expectAnswer(player);
        ClientPacketDistributor.sendToServer(AbilityRegistryVerdict.of(List.of()));
        assertFalse(RegistryCheck.pending(player));
        assertNull(player.connection.getDisconnectReason());

        // of keeps the true count of 100 but trims the problem list to MAX_PROBLEMS, so the
        // payload stays bounded while the message can still report the total.
        AbilityRegistryVerdict many = AbilityRegistryVerdict.of(Collections.nCopies(100, "missing x"));
        assertEquals(100, many.count());
        assertEquals(AbilityRegistryVerdict.MAX_PROBLEMS, many.problems().size());
        FriendlyByteBuf buffer = new FriendlyByteBuf(Unpooled.buffer());
        // The buffer holds a count of 1 ahead of a list of two problems; decode must refuse this
        // inconsistent verdict rather than build one.
        buffer.writeVarInt(1);
        buffer.writeVarInt(2);
        buffer.writeUtf("a");
        buffer.writeUtf("b");
        assertThrows(IllegalArgumentException.class, () -> AbilityRegistryVerdict.decode(buffer));
        // The check's constructor refuses an empty entry string.
        assertThrows(IllegalArgumentException.class, () -> new AbilityRegistryCheck(List.of("")));
    }
}
