/*
 * Exercises the ability settings screen, opened through the terminal app as a player would. The
 * rows shown follow the player's category and learned skills. Clicks placed in design coordinates
 * edit settings stored on the server. Safety-order moves are saved on the server. A client-only
 * HUD preference is written out and read back after its cache is dropped. click does the shared
 * layout arithmetic, and open installs the terminal each time and returns the screen the client
 * now shows.
 */
package io.github.belleto.reacademycraft.client;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.skill.AbilitySettings;
import io.github.belleto.reacademycraft.skill.AbilitySettingsVisibility;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SafetyPriority;
import io.github.belleto.reacademycraft.terminal.TerminalApps;
import java.lang.reflect.Field;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.resources.Identifier;
import org.junit.jupiter.api.Test;

class AbilitySettingsScreenTest {
    /** Clicks at a point of the screen's design layout (742 x 923 units drawn at 1/4, centred). */
    static void click(AbilitySettingsScreen screen, float x, float y) {
        // The layout is W*s pixels wide and centred, so its left edge is (width - W*s)/2 and
        // design x maps to that edge plus x*s. For example, at 1/4 scale the 742-unit width is
        // 185.5 pixels; on a 400-pixel-wide screen the edge sits at 107.25, and x = 620 lands at
        // 262.25.
        float s = AbilitySettingsScreen.SCALE;
        screen.mouseClicked(new MouseButtonEvent((screen.width - AbilitySettingsScreen.W * s) / 2 + x * s,
                (screen.height - AbilitySettingsScreen.H * s) / 2 + y * s, new MouseButtonInfo(0, 0)), false);
    }

    /** Opens the screen as a player does: the terminal's ability-settings app. */
    static AbilitySettingsScreen open() {
        // The terminal is installed first, so the ability_settings app can be opened; the cast
        // relies on that app showing this screen.
        TestGame.host().line("/academy terminal install");
        ClientTerminal.open(TerminalApps.byName("ability_settings"));
        return (AbilitySettingsScreen) TestGame.host().client.gui.screen();
    }

    @Test
    void rowsFollowCategoryAndLearnedSkillsAndCheckboxClickEditsServerSetting() {
        TestGame.learned("electromaster", 5, "arc_gen");
        // An electromaster player with arc_gen gets no missile-aim row; the meltdowner with
        // electron_missile below does.
        assertFalse(open().rows().stream().anyMatch(r -> AbilitySettings.MISSILE_AIM.equals(r.setting())));
        PlayerAbilityData data = TestGame.data(TestGame.learned("meltdowner", 5, "electron_missile"));
        AbilitySettingsScreen screen = open();
        screen.extractRenderState(new GuiGraphicsExtractor(), 0, 0, 0F); // a frame draws it without failing
        assertTrue(screen.rows().stream().anyMatch(r -> AbilitySettings.MISSILE_AIM.equals(r.setting())));
        assertSame(AbilitySettings.CP_SAFETY, screen.rows().get(1).setting());
        boolean safety = data.isCpSafety();
        // Rows start at y 120 and are 60 units tall, so row 1 spans 180 to 240. The point (620,
        // 200) falls 10 units inside the checkbox at x 610.
        click(screen, 60 + 550 + 10, 120 + 60 + 20); // row 1's checkbox
        assertEquals(!safety, data.isCpSafety());
        // The client mirror also reflects the new server value, as the string on or off.
        assertEquals(safety ? "off" : "on", ClientSkillSettings.value(AbilitySettings.CP_SAFETY));
    }

    @Test
    void safetyOrderMovesAreStoredOnTheServer() {
        PlayerAbilityData data = TestGame.data(TestGame.learned("meltdowner", 4, "light_shield", "jet_engine"));
        AbilitySettingsScreen screen = open();
        // Only the two learned skills are offered, light_shield and jet_engine.
        List<Identifier> shown = screen.shownOrder();
        assertEquals(2, shown.size());
        // The top entry cannot move up, so the move is refused and the order is unchanged.
        assertFalse(screen.moveOrder(0, -1));
        assertTrue(screen.moveOrder(1, -1));
        assertEquals(List.of(shown.get(1), shown.get(0)), screen.shownOrder());
        // The order stored on the server, filtered by the same candidates call, must match what
        // the screen shows.
        assertEquals(screen.shownOrder(), SafetyPriority.candidates(data.getAbility(), data::hasLearned, data.getSafetyOrder(0)));
    }

    @Test
    void localHudPreferenceStepsAndSurvivesClientRestart() throws Exception {
        TestGame.learned("meltdowner", 1, "electron_bomb");
        AbilitySettingsScreen screen = open();
        // For this player, row 3 is the CP display preference, a client-side value rather than a
        // server setting.
        assertEquals(AbilitySettingsVisibility.Kind.CP_DISPLAY, screen.rows().get(3).kind());
        CpHudStyle.Display before = ClientSettings.cpDisplay();
        try {
            // The point x = 623 and y = 320 falls 20 units into row 3, which spans 300 to 360, on
            // its ">" arrow.
            click(screen, 60 + 283 + 50 + 220 + 10, 120 + 180 + 20); // row 3's ">"
            // The expected value is the old one stepped forward by one through CpHudStyle.cycle.
            CpHudStyle.Display after = CpHudStyle.cycle(CpHudStyle.Display.values(), before, 1);
            assertEquals(after, ClientSettings.cpDisplay());
            Field cache = ClientSettings.class.getDeclaredField("values");
            cache.setAccessible(true);
            // Clearing the static values cache forces the next read to load the stored file, as a
            // restarted client would.
            cache.set(null, null); // a restarted client reads the file again
            assertEquals(after, ClientSettings.cpDisplay());
            WingGlowRule.setShaderPackForTest(true);
            // While a shader pack is flagged, the drawn wing glow is capped at 90.
            assertEquals(Math.min(90, ClientSettings.wingGlow()), ClientSettings.drawnWingGlow());
        } finally {
            // Both the shader flag and the display preference are restored, so later tests see the
            // old values.
            WingGlowRule.setShaderPackForTest(null);
            ClientSettings.setCpDisplay(before);
        }
    }
}
