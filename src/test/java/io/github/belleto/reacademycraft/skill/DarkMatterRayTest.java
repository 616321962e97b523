/*
 * Checks Dark Matter Ray. A press engages it for CP and overload, and it hits every ten ticks
 * after a charge until pressed again. While it is on, its upkeep slows CP recovery, and a full
 * overload refuses to engage it.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.SkillModeState;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import org.junit.jupiter.api.Test;

class DarkMatterRayTest extends DarkTest {
    @Test
    void pressEngagesChargesThenHitsEveryTenTicksUntilPressedAgain() {
        ServerPlayer p = player(2, "dark_matter_ray");
        PlayerAbilityData d = TestGame.data(p);
        Zombie z = zombie(0.5, 6.5);
        float cp = d.getCp();
        List<SkillModeState> on = sent(p, SkillModeState.class, () -> tap(0));
        assertEquals(List.of(new SkillModeState(DarkMatter.RAY, true)), on);
        assertEquals(cp - 20, d.getCp(), 1e-3);
        assertEquals(10, d.getOverload(), 1e-3);
        // The expected first hit at zero proficiency, scaled by the multiplier for the light
        // DarkMatterRay.light reads for the player.
        float hit = DarkMatterRay.baseHit(0) * DarkMatterRay.lightMultiplier(DarkMatterRay.light(p));
        TestGame.ticks(18);
        assertEquals(20, z.getHealth(), 1e-3);
        // The 19th tick after the press brings the first hit.
        TestGame.ticks(1);
        assertEquals(20 - hit, z.getHealth(), 1e-3);
        assertEquals(DarkMatterRay.GAIN, d.getProficiency(DarkMatter.RAY), 1e-6);
        TestGame.ticks(10);
        // The second hit already uses the proficiency the first one earned.
        hit += DarkMatterRay.baseHit(DarkMatterRay.GAIN) * DarkMatterRay.lightMultiplier(DarkMatterRay.light(p));
        assertEquals(20 - hit, z.getHealth(), 1e-3);
        List<SkillModeState> off = sent(p, SkillModeState.class, () -> tap(0));
        assertEquals(List.of(new SkillModeState(DarkMatter.RAY, false)), off);
        TestGame.ticks(20);
        assertEquals(20 - hit, z.getHealth(), 1e-3);
    }

    @Test
    void upkeepHoldsCpRecoveryBackAndOverloadLockRefuses() {
        ServerPlayer p = player(2, "dark_matter_ray");
        PlayerAbilityData d = TestGame.data(p);
        d.consume(DarkMatter.RAY, d.getCp() / 2, 0, false);
        TestGame.ticks(100);
        float before = d.getCp();
        TestGame.ticks(20);
        // Recovery over 20 ticks with the ray off; both measurements follow the same 100-tick
        // wait, so they compare like with like.
        float free = d.getCp() - before;
        tap(0);
        TestGame.ticks(100);
        before = d.getCp();
        TestGame.ticks(20);
        // With the ray on, recovery over the same 20 ticks must be at least 1 CP lower.
        assertTrue(d.getCp() - before < free - 1, "upkeep " + (d.getCp() - before) + " vs " + free);
        tap(0);
        assertFalse(DarkMatterRay.active(p));
        // Fills overload to the cap without spending CP.
        d.consume(DarkMatter.RAY, 0, d.getMaxOverload(), false);
        assertEquals(List.of("academy.cast.overload"), tap(0));
        assertFalse(DarkMatterRay.active(p));
    }
}
