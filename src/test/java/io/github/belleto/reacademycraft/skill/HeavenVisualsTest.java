/*
 * Checks the Heaven payloads sent to clients. The first test listens on
 * NetworkRegistry.CLIENT_PAYLOADS for HeavenRegionState packets while DarkTest.tap toggles the
 * skill. It checks which players receive them, that a move is followed on the next tick, and that
 * a second tap sends an off state. The second test collects HeavenMark payloads while glow is
 * fired and then switched off.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.HeavenMark;
import io.github.belleto.reacademycraft.network.HeavenRegionState;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;

/** Heaven's region feedback to the clients of the caster and players near it (job 20); telegraph, status and mutation marks: see the phenomena and mutation tests. */
class HeavenVisualsTest {
    @Test
    void regionStateGoesToCasterAndNearPlayersFollowsAndEnds() {
        ServerPlayer player = DarkTest.player(5, "heaven_manifest");
        ServerPlayer near = HeavenEffectsTest.visitor("Near", 100, 0), far = HeavenEffectsTest.visitor("Far", 200, 0);
        List<Object[]> sent = new ArrayList<>();
        // Records each recipient with its state; payloads of any other type are ignored.
        java.util.function.BiConsumer<ServerPlayer, CustomPacketPayload> ear = (to, payload) -> {
            if (payload instanceof HeavenRegionState state) sent.add(new Object[] {to, state});
        };
        NetworkRegistry.CLIENT_PAYLOADS.add(ear);
        try {
            DarkTest.tap(0);
            HeavenRegionState on = new HeavenRegionState(player.getId(), 0.5F, 0.5F, 1, 64, true);
            // The visitor at x 100 receives the state and the one at x 200 does not. distinct
            // keeps first-receipt order, so the caster must come first.
            assertEquals(List.of(player, near), sent.stream().map(s -> s[0]).distinct().toList());
            assertEquals(on, sent.get(0)[1]);
            sent.clear();
            // Moves the caster to x 16.5; after one tick the new state carries that x and the same
            // z.
            player.snapTo(16.5, 64, 0.5, 0, 0);
            TestGame.ticks(1);
            assertEquals(new HeavenRegionState(player.getId(), 16.5F, 0.5F, 1, 64, true), sent.get(0)[1]);
            sent.clear();
            DarkTest.tap(0);
            assertTrue(sent.stream().anyMatch(s -> s[0] == player && !((HeavenRegionState) s[1]).on()));
        } finally {
            NetworkRegistry.CLIENT_PAYLOADS.remove(ear);
            TestGame.host().server.getPlayerList().remove(near);
            TestGame.host().server.getPlayerList().remove(far);
        }
    }

    @Test
    void glowMarksTheTargetAndItsEndIsSent() {
        ServerPlayer player = HeavenEffectsTest.caster(1);
        Zombie zombie = DarkTest.zombie(3, 3);
        List<HeavenMark> marks = TestGame.payloads(HeavenMark.class, () -> {
            assertTrue(HeavenPhenomena.fire(HeavenManifest.session(player), zombie, HeavenSettings.Phenomenon.GLOW));
            HeavenEffectsTest.edit(player, "phen.glow.on", "off");
            TestGame.ticks(1);
        });
        // Glow sends a GLOW mark with value 25. Once the setting is off and a tick passes, a
        // GLOW_END mark follows.
        assertEquals(List.of(new HeavenMark(zombie.getId(), HeavenMark.GLOW, 25),
                new HeavenMark(zombie.getId(), HeavenMark.GLOW_END, 0)), marks);
    }
}
