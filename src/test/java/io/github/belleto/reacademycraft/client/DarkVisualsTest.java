/*
 * Checks the client wing state of a dark matter user. Wings open while the ability is active, a
 * press and release of the first skill key turns the ray on, and turning the ability off retracts
 * the wings within two ticks.
 */
package io.github.belleto.reacademycraft.client;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class DarkVisualsTest {
    @Test
    void wingsDeployForActiveDarkMatterUsersAndShowTheRay() {
        ServerPlayer player = TestGame.learned("dark_matter", 2, "dark_matter_ray");
        // Five ticks let the server's state reach the client before the wing state is read.
        TestGame.ticks(5);
        int id = player.getId();
        assertTrue(ClientDarkWings.deployed(id));
        assertTrue(ClientDarkWings.state(id).open(1F) > 0);
        TestGame.host().line("key key.academy.skill_1 down");
        TestGame.host().line("key key.academy.skill_1 up");
        assertTrue(ClientDarkWings.state(id).rayOn);
        TestGame.data(player).setActive(false);
        TestGame.ticks(2);
        assertFalse(ClientDarkWings.deployed(id));
    }
}
