/*
 * Checks that DirectEffects ledger entries act on the player directly, are stored under
 * DirectEffects.KEY in persistent data, count down with server ticks and are mirrored to
 * ClientDirectEffects. Four 5-tick entries are added and each kind is measured through the
 * attribute, damage or jump event it affects. After five ticks, storage, attribute and client
 * mirror must all be back to their starting values.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientDirectEffects;
import io.github.belleto.reacademycraft.skill.DirectEffects.Kind;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingEvent;
import org.junit.jupiter.api.Test;

class DirectEffectsTest {
    @Test
    void ledgerEntriesActCountDownAndReachTheClient() {
        ServerPlayer player = TestGame.learned("electromaster", 3, "body_intensify");
        Identifier skill = TestGame.academy("body_intensify");
        double speed = player.getAttributeValue(Attributes.MOVEMENT_SPEED);
        DirectEffects.add(player, Kind.SPEED, 1, 5, skill, null);
        DirectEffects.add(player, Kind.RESISTANCE, 1, 5, skill, null);
        DirectEffects.add(player, Kind.JUMP, 1, 5, skill, null);
        DirectEffects.add(player, Kind.BLINDNESS, 0, 5, skill, null);
        assertTrue(player.getPersistentData().contains(DirectEffects.KEY));
        // A SPEED entry at amplifier 1 multiplies movement speed by 1.4; a base of 0.1 would read
        // 0.14.
        assertEquals(speed * 1.4, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        assertEquals(0, ClientDirectEffects.amplifier(Kind.BLINDNESS));
        player.hurtServer(player.level(), player.damageSources().generic(), 10);
        // A 10-point hit costs only 6 health, so RESISTANCE at amplifier 1 cuts damage by 40
        // percent.
        assertEquals(player.getMaxHealth() - 6, player.getHealth(), 1e-4);
        player.causeFallDamage(5, 1, player.damageSources().fall());
        // Health is unchanged after a 5-block fall, so this fall deals no damage while the entries
        // are active.
        assertEquals(player.getMaxHealth() - 6, player.getHealth(), 1e-4);
        player.setDeltaMovement(new Vec3(0, 0.42, 0));
        NeoForge.EVENT_BUS.post(new LivingEvent.LivingJumpEvent(player));
        // Starting from the usual 0.42 jump speed, the JUMP entry at amplifier 1 adds 0.2, giving
        // 0.62.
        assertEquals(0.62, player.getDeltaMovement().y, 1e-3);
        // Five ticks equals the durations given, so every entry expires, the key is removed and
        // the speed modifier is undone.
        TestGame.ticks(5);
        assertFalse(player.getPersistentData().contains(DirectEffects.KEY));
        assertEquals(speed, player.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-6);
        // The client reports -1 for a kind it no longer holds.
        assertEquals(-1, ClientDirectEffects.amplifier(Kind.BLINDNESS));
    }
}
