/*
 * Follows vector deviation's damage analysis from server to client. Hits of different damage types
 * raise a per-type analysis value on the server, and the values decay over ticks. The client copy,
 * the analysis screen and the HUD follow these values. hudLines posts one render frame and returns
 * how many analysis lines the HUD drew. The HUD mode and selection setting is changed in the test
 * and restored afterwards.
 */
package io.github.belleto.reacademycraft.client;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.VectorAnalysisSync;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SkillDamageSource;
import java.util.List;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class VectorAnalysisClientTest {
    static int hudLines() {
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(new GuiGraphicsExtractor()));
        return VectorAnalysisHud.lines();
    }

    @Test
    void deviationLearnsHitsDarkMatterDecaysAndClientScreenAndHudShowIt() {
        ServerPlayer player = TestGame.learned("vecmanip", 2, "vec_deviation");
        PlayerAbilityData data = TestGame.data(player);
        // A press and release of skill 1 starts deviation before the hits.
        TestGame.host().line("key key.academy.skill_1 down");
        TestGame.host().line("key key.academy.skill_1 up");
        player.hurtServer(player.level(), player.damageSources().magic(), 1);
        Identifier ray = TestGame.academy("dark_matter_ray");
        // Clearing invulnerability lets the second hit count in the same tick as the first.
        player.invulnerableTime = 0;
        // A skill damage source named for the dark matter ray feeds the "dark_matter" entry.
        player.hurtServer(player.level(), new SkillDamageSource(SkillDamageSource.type(player.level().registryAccess(), ray,
                SkillDamageSource.Style.PLAIN), null, null, ray), 1);
        float magic = data.getAnalysis("magic"), dark = data.getAnalysis("dark_matter");
        assertTrue(magic > 0 && dark > 0, magic + " " + dark);
        TestGame.ticks(20);
        // Twenty ticks lower the dark matter value by exactly 0.0025.
        assertEquals(dark - 0.0025F, data.getAnalysis("dark_matter"), 1e-5);
        assertEquals(magic, ClientVectorAnalysis.value("magic"));
        assertEquals(data.getAnalysis("dark_matter"), ClientVectorAnalysis.value("dark_matter"), 0.0025F); // synced once a second

        VectorAnalysisScreen screen = new VectorAnalysisScreen(null);
        TestGame.host().client.gui.setScreen(screen);
        // Both analysed types appear on the screen.
        assertEquals(List.of("dark_matter", "magic"), screen.entries().stream().map(VectorAnalysisSync.Entry::key).toList());

        AnalysisHudStyle.Mode mode = ClientSettings.analysisHudMode();
        try {
            ClientSettings.setAnalysisHudMode(AnalysisHudStyle.Mode.ALL);
            assertEquals(2, hudLines());
            ClientSettings.setAnalysisHudMode(AnalysisHudStyle.Mode.SELECTED);
            // SELECTED mode counts only selected keys. The saved selection may or may not hold
            // magic, so the expected count is read from it.
            int selected = ClientSettings.analysisHudSelected().contains("magic") ? 1 : 0;
            assertEquals(selected, hudLines());
            // Toggling magic flips the count; the second toggle restores the saved selection.
            ClientSettings.toggleAnalysisHudSelected("magic");
            assertEquals(1 - selected, hudLines());
            ClientSettings.toggleAnalysisHudSelected("magic");
            ClientSettings.setAnalysisHudMode(AnalysisHudStyle.Mode.OFF);
            assertEquals(0, hudLines());
            ClientSettings.setAnalysisHudMode(AnalysisHudStyle.Mode.ALL);
            // With the ability turned off and synced, the HUD draws nothing even in ALL mode.
            data.setActive(false);
            AbilitySyncEvents.sync(player, true);
            assertEquals(0, hudLines()); // only an active vector user sees it
        } finally {
            // Restores the saved mode even when an assertion fails.
            ClientSettings.setAnalysisHudMode(mode);
        }
    }
}
