/*
 * Checks that the vanilla /effect clear command also empties matching DirectEffects entries. Given
 * an effect id, only the matching kind is removed; given none, all entries go; an unknown id or a
 * caller at op level 0 changes nothing. The second test checks that clearing also ends body
 * intensify, whose strengths are kept in the ledger.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;
import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.DirectEffectSync;
import io.github.belleto.reacademycraft.skill.DirectEffects.Kind;
import java.util.List;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

/** /effect clear also clears the mod's direct effects (job 48). */
class EffectClearCommandTest {
    @Test
    void effectClearEmptiesTheMatchingLedgerEntries() {
        ServerPlayer player = TestGame.fresh();
        ExampleHost host = TestGame.host();
        Identifier skill = TestGame.academy("body_intensify");
        double base = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        DirectEffects.add(player, Kind.SPEED, 1, 200, skill, null);
        DirectEffects.add(player, Kind.BLINDNESS, 0, 200, skill, null);
        assertEquals(base * 1.4, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        // minecraft:speed matches only the SPEED kind, and removing it must also restore the
        // movement speed attribute exactly.
        host.line("/effect clear @s minecraft:speed");
        assertFalse(DirectEffects.has(player, Kind.SPEED));
        assertTrue(DirectEffects.has(player, Kind.BLINDNESS));
        assertEquals(base, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
        // Neither the unknown id nor the clear run at op level 0 may touch BLINDNESS; this is only
        // asserted after the op level is back at 4.
        host.line("/effect clear @s minecraft:no_such_effect");
        host.server.getPlayerList().setOpLevel(player.getUUID(), 0);
        host.line("/effect clear");
        host.server.getPlayerList().setOpLevel(player.getUUID(), 4);
        assertTrue(DirectEffects.has(player, Kind.BLINDNESS));
        // The final sync payload must carry an empty list, so the client drops its copies as well.
        List<DirectEffectSync> synced = TestGame.payloads(DirectEffectSync.class, () -> host.line("/effect clear"));
        assertTrue(DirectEffects.entries(player).isEmpty());
        assertEquals(List.of(), synced.get(synced.size() - 1).effects());
    }

    @Test
    void effectClearStopsBodyIntensifyWhoseStrengthsItTook() {
        ServerPlayer player = TestGame.learned("electromaster", 3, "body_intensify");
        TestGame.data(player).respawn();
        DarkTest.tap(0);
        // ageOn returns 0 or more while the intensify on slot 0 runs and -1 once it has stopped.
        TestGame.ticks(45);
        assertTrue(BodyIntensify.ageOn(player, 0) >= 0);
        assertFalse(DirectEffects.entries(player).isEmpty());
        TestGame.host().line("/effect clear");
        assertEquals(-1, BodyIntensify.ageOn(player, 0));
        assertTrue(DirectEffects.entries(player).isEmpty());
    }
}
