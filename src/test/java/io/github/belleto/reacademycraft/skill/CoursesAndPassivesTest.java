/*
 * Checks that course and passive skills change numbers without being cast: courses speed CP
 * recovery and raise the overload cap, and Radiation Intensify, Dim Folding Theorem and Space
 * Fluct scale hits from their category's damage skills. Players, keys and target zombies come from
 * the Keys helper, whose done() runs after every test.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import java.util.List;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 26: the courses and the passives without a cast of their own. */
class CoursesAndPassivesTest {
    @AfterEach
    void done() {
        Keys.done();
    }

    /** CP recovered in 40 ticks after all of it was spent; the client's bar has followed. */
    private static float recovered(PlayerAbilityData data) {
        // Spends the whole current CP in one payment, so every call measures recovery from zero
        // over the same 40 ticks.
        data.payAction(ArcGen.ID, data.getCp(), 0F, false, true, true, false, 0);
        TestGame.ticks(40);
        // The client capability must show the same CP, so the recovered value has also reached the
        // client.
        assertEquals(data.getCp(), AbilityCapabilities.of(TestGame.host().client.player).orElseThrow().getCp());
        return data.getCp();
    }

    @Test
    void coursesSpeedUpRecoveryAndRaiseTheOverloadCap() {
        PlayerAbilityData data = TestGame.data(Keys.player("teleporter", "dim_folding_theorem", "space_fluct"));
        // Both passive slots answer with the empty-cast message.
        assertEquals(List.of("academy.cast.empty"), Keys.hold(0, 0), "a passive has no cast");
        assertEquals(List.of("academy.cast.empty"), Keys.hold(1, 0));
        float plain = recovered(data);
        for (String course : new String[] {"brain_course", "brain_course_advanced", "mind_course"}) {
            data.learn(TestGame.academy(course));
        }
        assertTrue(recovered(data) > plain);
        // The cap is the initOverload(5) base plus ADVANCED_BRAIN_OVERLOAD and nothing more.
        assertEquals(AcademyConfig.initOverload(5) + PlayerAbilityData.ADVANCED_BRAIN_OVERLOAD, data.getMaxOverload());
    }

    @Test
    void radiationIntensifyStrengthensMeltdownerHits() {
        PlayerAbilityData data = TestGame.data(Keys.player("meltdowner", "electron_bomb"));
        float[] lost = new float[2];
        for (int round = 0; round < 2; round++) {
            // Round 0 measures the plain hit and round 1 the same hit with the passive learned;
            // stage and respawn reset the scene and CP between rounds.
            if (round == 1) data.learn(RadiationIntensify.ID);
            Keys.stage();
            data.respawn();
            LivingEntity target = Keys.zombie(0.5, 4.5);
            Keys.hold(0, 1);
            TestGame.ticks(12);
            lost[round] = target.getMaxHealth() - target.getHealth();
        }
        // Level 5 max CP has reached the level-5 base: the full rate.
        assertEquals(RadiationIntensify.rate(1F), lost[1] / lost[0], 0.01);
    }

    @Test
    void teleporterPassivesStrengthenTeleporterHits() {
        String[][] skills = {{"flesh_ripping"}, {"flesh_ripping", "dim_folding_theorem"},
                {"flesh_ripping", "dim_folding_theorem", "space_fluct"}};
        float[] lost = new float[3];
        for (int round = 0; round < 3; round++) {
            PlayerAbilityData data = TestGame.data(Keys.player("teleporter", skills[round]));
            LivingEntity target = Keys.zombie(0.5, 4.5);
            Keys.hold(0, 2);
            lost[round] = target.getMaxHealth() - target.getHealth();
            if (round == 2) {
                assertTrue(data.getProficiency(DimFoldingTheorem.ID) > 0 && data.getProficiency(SpaceFluct.ID) > 0);
            }
        }
        // Proficiency is still zero when each round's hit lands, so the ratios use rate(0F); with
        // both passives learned the two rates multiply.
        assertEquals(DimFoldingTheorem.rate(0F), lost[1] / lost[0], 0.01);
        assertEquals(DimFoldingTheorem.rate(0F) * SpaceFluct.rate(0F), lost[2] / lost[0], 0.01);
    }
}
