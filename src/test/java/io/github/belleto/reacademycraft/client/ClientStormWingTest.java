/*
 * Steers Storm Wing from the client's movement keys using the Keys helpers. It covers take-off
 * being blocked while riding, spreading the wings, and forward thrust that moves the client and
 * trains the skill. It also checks that an open screen drops held keys, that input tagged with
 * another flight's epoch is ignored, and landing. wings reads the kind of the last SkillVisual
 * sent to the client as the wing state, and done resets the Keys helpers after each test.
 */
package io.github.belleto.reacademycraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.SkillVisual;
import io.github.belleto.reacademycraft.network.StormWingInput;
import io.github.belleto.reacademycraft.skill.Keys;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.StormWing;
import java.util.List;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 25: steering Storm Wing from the client's movement keys. */
class ClientStormWingTest {
    @AfterEach
    void done() {
        Keys.done();
    }

    private static int wings() {
        return Keys.seen(SkillVisual.class).kind();
    }

    @Test
    void forwardKeyThrustsAndTheServerPaysForIt() {
        ServerPlayer player = Keys.player("vecmanip", "storm_wing");
        PlayerAbilityData data = TestGame.data(player);
        Zombie mount = Keys.zombie(0.5, 0.5);
        player.startRiding(mount, true, false);
        // Riding a mob refuses take-off with the blocked key.
        assertEquals(List.of("academy.cast.blocked"), Keys.hold(0, 0), "no take-off while riding");
        player.stopRiding();
        mount.discard();
        Keys.hold(0, 0);
        assertTrue(player.getAbilities().mayfly, "taken off");
        // The wings need PREPARE_TICKS ticks to spread; only then does the client state become 1,
        // and it becomes -1 after landing.
        TestGame.ticks(StormWing.PREPARE_TICKS);
        assertEquals(1, ClientStormWing.state(), "the client flies once the wings are spread");
        assertEquals(StormWing.HOVER, wings());

        TestGame.host().line("key key.forward down");
        TestGame.ticks(5);
        assertEquals(StormWing.THRUST, wings());
        // Five thrusting ticks push the client's z velocity above 0.3, the direction the player
        // faces.
        assertTrue(TestGame.host().client.player.getDeltaMovement().z > 0.3, "steered along the look");
        assertTrue(data.getProficiency(StormWing.ID) > 0, "paid thrust trains the skill");
        // A screen takes the keys away; a key held through it steers again only once pressed anew.
        TestGame.host().client.gui.setScreen(new Screen(Component.empty()) {});
        TestGame.ticks(1);
        assertEquals(StormWing.HOVER, wings(), "coasting");
        TestGame.host().client.gui.setScreen(null);
        // After the screen closes, forward is still held but does not count, so the wings keep
        // hovering.
        TestGame.ticks(2);
        assertEquals(StormWing.HOVER, wings());
        TestGame.host().line("key key.forward up");
        // Releasing and pressing forward again restores thrust at once, with no tick needed.
        TestGame.host().line("key key.forward down");
        assertEquals(StormWing.THRUST, wings());
        TestGame.host().line("key key.forward up");
        assertEquals(StormWing.HOVER, wings());

        // An input of another flight is dropped.
        ClientPacketDistributor.sendToServer(new StormWingInput(ClientStormWing.epoch() + 1, true));
        assertEquals(StormWing.HOVER, wings());

        // Holding the skill again while flying lands, which removes the ability to fly.
        Keys.hold(0, 0);
        assertEquals(-1, ClientStormWing.state(), "landed");
        assertFalse(player.getAbilities().mayfly);
    }
}
