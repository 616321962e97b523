/*
 * Drives the Heaven settings screen with simulated clicks on its row arrows. Each click is placed
 * by converting layout units into screen pixels in step. The test checks that every edit reaches
 * the server player's held settings and is echoed back as a HeavenSettingsSnapshot. It also checks
 * that the client copy matches the server's, and that one row stops the active manifest.
 */
package io.github.belleto.reacademycraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.HeavenSettingsSnapshot;
import io.github.belleto.reacademycraft.skill.HeavenEffectsTest;
import io.github.belleto.reacademycraft.skill.HeavenManifest;
import io.github.belleto.reacademycraft.skill.HeavenSettings;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Choice;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Pair;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Target;
import java.util.List;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** Editing the Heaven settings on their screen (job 15). */
class HeavenSettingsScreenTest {
    /** Clicks row {@code row}'s left or right arrow (layout: 742 x 923 units drawn at 1/4, centred; rows 60 apart). */
    private static void step(HeavenSettingsScreen screen, int row, boolean right) {
        // Worked values: the left arrow is at x 353 and the right one at 623 (353 + 270); row 8 is
        // at y 120 + 480 + 20 = 620.
        float x = 60 + 283 + (right ? 50 + 220 : 0) + 10, y = 120 + row * 60 + 20;
        // Half the leftover width or height is the panel's pixel origin, and dividing by 4 scales
        // the units. MouseButtonInfo(0, 0) is the left button with no modifiers.
        screen.mouseClicked(new MouseButtonEvent((screen.width - 742 / 4F) / 2 + x / 4,
                (screen.height - 923 / 4F) / 2 + y / 4, new MouseButtonInfo(0, 0)), false);
    }

    @Test
    void rowsEditTheHeldSettingsEchoThemAndStopTheArea() {
        ServerPlayer player = HeavenEffectsTest.caster(0);
        HeavenSettingsScreen screen = new HeavenSettingsScreen(null);
        TestGame.host().client.gui.setScreen(screen);
        // The screen only edits once the client holds readable settings.
        assertTrue(ClientHeavenSettings.readable());
        // Collects the snapshots the client receives while the four clicks run.
        List<HeavenSettingsSnapshot> echoed = TestGame.payloads(HeavenSettingsSnapshot.class, () -> {
            step(screen, 8, true);   // life of "self": off -> regeneration
            step(screen, 3, true);   // target select: self -> beetle (local, nothing sent)
            step(screen, 6, false);  // move of "beetle": off -> (bane refused) -> boon
            step(screen, 10, true);  // status frame: standard -> high
        });
        HeavenSettings held = TestGame.data(player).getHeavenSettings();
        // Three echoes for four clicks, because the target select click stays on the client.
        assertEquals(3, echoed.size());
        assertEquals(Choice.BOON, held.choice(Target.SELF, Pair.LIFE));
        assertEquals(Choice.BOON, held.choice(Target.BEETLE, Pair.MOVE));
        assertEquals(HeavenSettings.Frequency.HIGH, held.statusFrameFrequency());
        // Client and server copies are compared through their saved forms.
        assertEquals(held.save(), ClientHeavenSettings.current().save());
        // Row 1's right arrow ends the manifest.
        step(screen, 1, true);
        assertFalse(HeavenManifest.active(player));
    }
}
