/*
 * Tests the preset editor and preset switching through the same key presses and mouse clicks a
 * player makes. The key helpers send text lines to the test host and return its replies. An empty
 * list is a quiet cast, and a message key such as "academy.cast.empty" is a refusal. Clicking a
 * slot cycles it through the learned active skills and none. Switching presets ends a running slot
 * skill but leaves a passive running. The server ignores a preset edit that names an unlearned
 * skill.
 */
package io.github.belleto.reacademycraft.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.network.PresetEdit;
import io.github.belleto.reacademycraft.skill.ArcGen;
import io.github.belleto.reacademycraft.skill.BodyIntensify;
import io.github.belleto.reacademycraft.skill.PassiveSkills;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

class PresetEditScreenTest {
    /**
     * Builds the host line "key key.academy.<name> down" or "... up".
     */
    private static List<String> key(String name, boolean down) {
        return TestGame.host().line("key key.academy." + name + (down ? " down" : " up"));
    }

    /** Presses and lets go of a key; the replies to the press. */
    private static List<String> tap(String name) {
        List<String> replies = key(name, true);
        key(name, false);
        return replies;
    }

    /** Clicks slot 0..3 of preset 0..3 in the open editor. */
    private static void click(PresetEditScreen screen, int preset, int slot) {
        // x is the centred panel's left edge plus the label column plus one cell per slot, 5 px
        // into the cell. y is TOP plus one row per preset, 5 px in.
        screen.mouseClicked(new MouseButtonEvent((screen.width - PresetEditScreen.W) / 2 + PresetEditScreen.LABEL_W
                + slot * PresetEditScreen.CELL_W + 5, PresetEditScreen.TOP + preset * PresetEditScreen.ROW_H + 5,
                new MouseButtonInfo(0, 0)), false);
    }

    private static boolean on(ServerPlayer player) {
        // A non-negative age from ageOn is read as the skill running.
        return BodyIntensify.ageOn(player, 0) >= 0;
    }

    @Test
    void editorBindsLearnedSkillsAndPresetChangeEndsSlotSessionsButKeepsRunningPassives() {
        // Skills learned at a developer, nothing bound yet.
        ServerPlayer player = TestGame.learned("electromaster", 3);
        PlayerAbilityData data = TestGame.data(player);
        data.learn(ArcGen.ID);
        data.learn(BodyIntensify.ID);
        data.learn(TestGame.academy("brain_course"));
        data.respawn();
        // The full sync sends the learned skills to the client, where the editor reads them.
        AbilitySyncEvents.sync(player, true);
        tap("edit_preset");
        PresetEditScreen screen = (PresetEditScreen) TestGame.host().client.gui.screen();
        // A slot steps through the learned skills and none; neither the unlearned charging nor the
        // passive course is offered.
        List<Identifier> steps = new ArrayList<>();
        // Four clicks on slot 1 give arc gen, body intensify, empty, then arc gen again, so the
        // cycle has three entries.
        for (int i = 0; i < 4; i++) {
            click(screen, 0, 1);
            steps.add(data.getSlot(0, 1));
        }
        assertEquals(Arrays.asList(ArcGen.ID, BodyIntensify.ID, null, ArcGen.ID), steps);
        // Two clicks from empty land slot 0 on the second learned skill.
        click(screen, 0, 0);
        click(screen, 0, 0);
        assertEquals(BodyIntensify.ID, data.getSlot(0, 0));
        screen.onClose();

        // CP is recorded so the cast can be shown to cost some.
        float cp = data.getCp();
        // Slot 0 holds body intensify, so skill_1 casts it with no reply.
        assertEquals(List.of(), tap("skill_1"));
        assertTrue(on(player) && data.getCp() < cp);
        // Preset 1 has nothing bound, and the switch ends the running body intensify session.
        tap("preset");
        assertEquals(1, data.getCurrentPreset());
        assertFalse(on(player));
        assertEquals(List.of("academy.cast.empty"), tap("skill_1"));

        // With proficiency added, PassiveSkills.set turns the passive on and reports CHANGED.
        data.addProficiency(BodyIntensify.ID, 1F);
        assertEquals(PassiveSkills.Result.CHANGED, PassiveSkills.set(player, BodyIntensify.ID, true));
        TestGame.ticks(1);
        assertTrue(BodyIntensify.passive(player));
        tap("preset");
        assertEquals(2, data.getCurrentPreset());
        assertTrue(BodyIntensify.passive(player));
        // A client that sends an unlearned skill all the same is refused.
        ClientPacketDistributor.sendToServer(new PresetEdit(2, 1, TestGame.academy("charging")));
        assertNull(data.getSlot(2, 1));
    }
}
