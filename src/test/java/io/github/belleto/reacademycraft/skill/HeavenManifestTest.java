/*
 * Checks the heaven manifest toggle. A tap turns the area on, paying CP and overload and adding
 * upkeep; a second tap turns it off and clears the upkeep. Too little CP refuses the cast, upkeep
 * slows CP recovery, and logout or death ends the session. sent captures the SkillModeState
 * payloads sent to the player.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.SkillModeState;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class HeavenManifestTest extends DarkTest {
    @Test
    void pressManifestsForCpWithUpkeepUntilPressedAgain() {
        ServerPlayer p = player(5, "heaven_manifest");
        PlayerAbilityData d = TestGame.data(p);
        float cp = d.getCp();
        List<SkillModeState> on = sent(p, SkillModeState.class, () -> tap(0));
        assertEquals(List.of(new SkillModeState(DarkMatter.HEAVEN, true)), on);
        // Manifesting costs 200 CP and raises overload to 20.
        assertEquals(cp - 200, d.getCp(), 1e-3);
        assertEquals(20, d.getOverload(), 1e-3);
        assertTrue(d.upkeepPerSecond() >= HeavenManifest.baseCp(0), "upkeep " + d.upkeepPerSecond());
        List<SkillModeState> off = sent(p, SkillModeState.class, () -> tap(0));
        assertEquals(List.of(new SkillModeState(DarkMatter.HEAVEN, false)), off);
        assertFalse(HeavenManifest.active(p));
        assertEquals(0, d.upkeepPerSecond(), 1e-6);
    }

    @Test
    void upkeepSlowsRecoveryShortCpRefusesAndLogoutEnds() {
        ServerPlayer p = player(5, "heaven_manifest");
        PlayerAbilityData d = TestGame.data(p);
        // Leaves 150 CP, below the 200 cost, so the tap is refused with academy.cast.cp.
        d.consume(DarkMatter.HEAVEN, d.getCp() - 150, 0, false);
        assertEquals(List.of("academy.cast.cp"), tap(0));
        // 100 ticks settle recovery, then 20 ticks measure one second of it without the area. The
        // same is done with the area on, and the difference must equal one second of upkeep,
        // within 1 CP.
        TestGame.ticks(100);
        float before = d.getCp();
        TestGame.ticks(20);
        float free = d.getCp() - before;
        tap(0);
        TestGame.ticks(100);
        before = d.getCp();
        TestGame.ticks(20);
        assertEquals(free - HeavenManifest.upkeepPerSecond(d.getHeavenSettings(), d.getProficiency(DarkMatter.HEAVEN)),
                d.getCp() - before, 1);
        // After TestGame.fresh the old player's session must be gone.
        TestGame.fresh();
        assertFalse(HeavenManifest.active(p));
    }

    @Test
    void deathEndsTheSession() {
        ServerPlayer p = player(5, "heaven_manifest");
        tap(0);
        assertTrue(HeavenManifest.active(p));
        // 100 magic damage kills the player, which must end the session.
        p.hurtServer(p.level(), p.damageSources().magic(), 100);
        assertFalse(HeavenManifest.active(p));
    }
}
