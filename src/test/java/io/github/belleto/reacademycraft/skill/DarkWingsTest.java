/*
 * Checks that a dark-matter user's deployed wings and ongoing flight reach a player who joins
 * later, and that retracting the wings also reaches that watcher. The test creates a second server
 * player and captures the payloads sent to it while it logs in. It then captures payloads again
 * while the switch key is pressed and compares them with expected DarkWingState and DarkWingAction
 * records. The finally block releases the key and logs the watcher out, so later tests do not
 * inherit the held key or the extra player.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientDarkWings;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import io.github.belleto.reacademycraft.network.DarkWingState;
import java.util.List;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class DarkWingsTest extends DarkTest {
    @Test
    void activeUserWingsGoToSelfAndWatchersAndNewWatchersAlsoSeeTheFlight() {
        ServerPlayer p = player(1, "white_wing_flight");
        MinecraftServer server = TestGame.host().server;
        ServerPlayer watcher = new ServerPlayer(server, p.level(), new GameProfile(UUID.randomUUID(), "Watcher"));
        // The position is set before placeNewPlayer, so the join payloads are built with the
        // watcher already standing 4 blocks from the user.
        watcher.snapTo(4.5, 64, 0.5, 0, 0);
        assertTrue(ClientDarkWings.deployed(p.getId()));
        // Holding jump for 6 ticks starts normal flight, so the join payloads must carry a FLIGHT
        // action as well as the deployed state.
        vanilla("jump", true);
        TestGame.ticks(6);
        vanilla("jump", false);
        try {
            List<Record> joined = sent(watcher, Record.class, () -> server.getPlayerList().placeNewPlayer(watcher));
            assertTrue(joined.contains(new DarkWingState(p.getId(), true)), "got " + joined);
            assertTrue(joined.contains(new DarkWingAction(p.getId(), DarkWingAction.FLIGHT, DarkWingAction.FLIGHT_NORMAL, 0)));
            // Only DarkWingState records are kept here, and exactly one false state is expected,
            // which shows the switch key retracts the wings once and no other state is sent.
            List<DarkWingState> seen = sent(watcher, DarkWingState.class, () -> {
                TestGame.host().line("key key.academy.switch down");
                TestGame.ticks(1);
            });
            assertEquals(List.of(new DarkWingState(p.getId(), false)), seen);
            assertFalse(ClientDarkWings.deployed(p.getId()));
        } finally {
            TestGame.host().line("key key.academy.switch up");
            server.getPlayerList().remove(watcher);
        }
    }
}
