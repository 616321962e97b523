/*
 * Checks /heaven_measure. With no argument it reports the session count, target count, area
 * override and timing; with a value from 0 to 25 it sets the override, which live sessions pick
 * up. The player's own command source gets 0, and at op level 0 the command is unknown. The
 * finally block resets the override and the op level.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;
import io.github.belleto.reacademycraft.TestGame;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The operator command /heaven_measure (job 47). */
class HeavenMeasureCommandTest {
    @Test
    void reportsSessionsAndSetsOnlyAcceptedAreaOverrides() {
        ServerPlayer player = HeavenEffectsTest.caster(0);
        DarkTest.zombie(3, 3);
        TestGame.ticks(5);
        ExampleHost host = TestGame.host();
        // Two targets: the caster and the zombie inside the area.
        assertTrue(host.line("/heaven_measure").get(0).startsWith("heaven: sessions=1 targets=2 areaOverride=0 p95="));
        try {
            assertEquals(List.of("heaven: sessions=1 targets=2 areaOverride=9 p95=0.000ms/tick samples=0"),
                    host.line("/heaven_measure 9"));
            assertEquals(9, HeavenManifest.session(player).area().shape());
            // Run from the player's own source, the command returns 0 and leaves the override at
            // 9.
            assertEquals(0, host.server.getCommands().performPrefixedCommand(player.createCommandSourceStack(),
                    "/heaven_measure 3"));
            assertEquals(9, HeavenManifest.areaOverride());
            assertTrue(host.line("/heaven_measure 26").get(0).startsWith("Integer must be between 0 and 25"));
            // An override of 0 puts the session back on its own shape, 1 here.
            host.line("/heaven_measure 0");
            assertEquals(1, HeavenManifest.session(player).area().shape());
            host.server.getPlayerList().setOpLevel(player.getUUID(), 0);
            assertTrue(host.line("/heaven_measure").get(0).startsWith("Unknown command"));
        } finally {
            HeavenManifest.setAreaOverride(0);
            host.server.getPlayerList().setOpLevel(player.getUUID(), 4);
        }
    }
}
