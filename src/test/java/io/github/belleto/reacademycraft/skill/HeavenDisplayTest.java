/*
 * Checks the heaven marker. Players inside a manifested area carry an infinite HEAVEN effect and a
 * true HeavenDisplay.MARK flag. Both go when they walk out, when the caster ends the area, or when
 * they log in with no area around. marked demands all three conditions.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.world.AcademyEffects;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.effect.MobEffectInstance;
import org.junit.jupiter.api.Test;

/** The academy:heaven marker on players inside an area (job 19). */
class HeavenDisplayTest {
    private static boolean marked(ServerPlayer player) {
        MobEffectInstance effect = player.getEffect(AcademyEffects.HEAVEN);
        // A missing MARK reads as false, so an effect without the flag does not count as marked.
        return effect != null && effect.isInfiniteDuration()
                && player.getPersistentData().getBooleanOr(HeavenDisplay.MARK, false);
    }

    @Test
    void playersInsideWearTheMarkerUntilTheyLeaveOrItEnds() {
        ServerPlayer player = HeavenEffectsTest.caster(0);
        ServerPlayer guest = HeavenEffectsTest.visitor("Guest", 4, 4);
        PlayerList players = TestGame.host().server.getPlayerList();
        try {
            TestGame.ticks(5);
            assertTrue(marked(player));
            assertTrue(marked(guest));
            // 14, 14 lies outside the area, so both parts of the marker must be gone within five
            // ticks.
            guest.snapTo(14, 64, 14, 0, 0);
            TestGame.ticks(5);
            assertFalse(guest.hasEffect(AcademyEffects.HEAVEN));
            assertFalse(guest.getPersistentData().contains(HeavenDisplay.MARK));
            // The second tap ends the caster's area, which removes the caster's own marker as
            // well.
            DarkTest.tap(0);
            assertFalse(HeavenManifest.active(player));
            assertFalse(player.hasEffect(AcademyEffects.HEAVEN));
            // A marker saved with a player whose area is gone by the next login is taken off then. The stand-in
            // saves no effects, so the same player object logs in again with its effect.
            guest.addEffect(new MobEffectInstance(AcademyEffects.HEAVEN, MobEffectInstance.INFINITE_DURATION, 0));
            guest.getPersistentData().putBoolean(HeavenDisplay.MARK, true);
            // Removing and re-placing the guest acts as a relog; the login handling must strip the
            // marker because no area is running now.
            players.remove(guest);
            players.placeNewPlayer(guest);
            assertFalse(guest.hasEffect(AcademyEffects.HEAVEN));
            assertFalse(guest.getPersistentData().contains(HeavenDisplay.MARK));
        } finally {
            // The guest was logged in by visitor, so it is logged out here even when an assertion
            // fails.
            players.remove(guest);
        }
    }
}
