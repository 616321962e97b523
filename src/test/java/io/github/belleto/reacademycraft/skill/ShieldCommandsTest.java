/*
 * Runs /academy shield mode through the test host's console and checks the exact translated reply
 * lines and the light-shield mode stored in the player's data. The second test raises the shield
 * first, so a mode change must reach the held shield through a LightShieldState payload. It then
 * resets the game to check the reply for a player without the skill.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.ExampleHost;
import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.LightShieldState;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /academy shield mode (job 46). */
class ShieldCommandsTest {
    /**
     * Builds the line the host prints for a translated reply: the message key, then the mode key
     * in brackets; say("changed", "manual") gives
     * "academy.light_shield.mode.changed[academy.light_shield.mode.manual]".
     */
    private static String say(String path, String mode) {
        return "academy.light_shield.mode." + path + "[academy.light_shield.mode." + mode + "]";
    }

    @Test
    void shieldModeShowsAndStoresTheModeUnderEitherWord() {
        ServerPlayer player = TestGame.learned("meltdowner", 5, "light_shield");
        ExampleHost host = TestGame.host();
        // With no mode ever chosen, the reply uses current_default and reports auto.
        assertEquals(List.of(say("current_default", "auto")), host.line("/academy shield mode"));
        // "semi" is accepted as a second word for manual and is stored as MANUAL.
        assertEquals(List.of(say("changed", "manual")), host.line("/academy shield mode semi"));
        assertEquals(LightShieldMode.MANUAL, TestGame.data(player).getLightShieldMode());
        // Asking for the mode already stored answers unchanged, not changed.
        assertEquals(List.of(say("unchanged", "manual")), host.line("/academy shield mode manual"));
        assertEquals(List.of(say("current", "manual")), host.line("/academy shield mode"));
    }

    @Test
    void aRaisedShieldTakesTheNewModeAtOnceAndUnlearnedUsersAreTold() {
        ServerPlayer player = TestGame.learned("meltdowner", 5, "light_shield");
        TestGame.data(player).respawn();
        ExampleHost host = TestGame.host();
        DarkTest.key(0, true);
        TestGame.ticks(1);
        assertTrue(LightShield.holding(player));
        // Only payloads sent while the command runs are captured, so the first one must already
        // carry MANUAL.
        List<LightShieldState> states = TestGame.payloads(LightShieldState.class,
                () -> assertEquals(List.of(say("changed_active", "manual")), host.line("/academy shield mode semi")));
        assertEquals(LightShieldMode.MANUAL, states.get(0).mode());
        DarkTest.key(0, false);
        // After fresh the skill is gone: the mode still changes, and a second line says the skill
        // is not learned.
        TestGame.fresh();
        assertEquals(List.of(say("changed", "auto"), "academy.light_shield.mode.not_learned"),
                host.line("/academy shield mode auto"));
    }
}
