/*
 * Checks White Wing Guard. Toggled on by its key, it cuts attacks for CP and shows a guard effect.
 * It lets magic through but still ends a running ray on a guarded fall, runs without a key in
 * passive mode once mastered, and keeps guarded arrows from sticking.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import io.github.belleto.reacademycraft.network.SkillSettingEdit;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.entity.projectile.arrow.Arrow;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

class DarkDefenseTest extends DarkTest {
    @Test
    void guardToggledOnCutsAnAttackForCpAndShowsTheGuard() {
        ServerPlayer p = player(2, "white_wing_guard");
        PlayerAbilityData d = TestGame.data(p);
        Zombie z = zombie(0.5, 2.5);
        tap(0);
        assertTrue(DarkDefense.active(p, DarkMatter.GUARD));
        float cp = d.getCp();
        List<DarkWingAction> shown = sent(p, DarkWingAction.class,
                () -> p.hurtServer(p.level(), p.damageSources().source(DamageTypes.MOB_ATTACK, z, z), 10));
        // Of the 10, 6 were taken and 4 cut; the proficiency gain below counts one hit plus those
        // 4 points.
        assertEquals(14, p.getHealth(), 1e-3);
        assertTrue(d.getCp() < cp);
        assertEquals(DarkWingAction.GUARD, shown.get(0).kind());
        assertEquals(DarkDefense.GAIN_PER_HIT + 4 * DarkDefense.GAIN_PER_HP, d.getProficiency(DarkMatter.GUARD), 1e-6);
        tap(0);
        assertFalse(DarkDefense.active(p, DarkMatter.GUARD));
    }

    @Test
    void magicPassesWhileAGuardedFallEndsTheRay() {
        ServerPlayer p = player(2, "white_wing_guard", "dark_matter_ray");
        tap(0);
        tap(1);
        p.hurtServer(p.level(), p.damageSources().magic(), 4);
        // Magic is not cut: all 4 land.
        assertEquals(16, p.getHealth(), 1e-3);
        assertTrue(DarkMatterRay.active(p));
        // Waits out the invulnerability window the magic hit opened.
        TestGame.ticks(20);
        p.hurtServer(p.level(), p.damageSources().fall(), 5);
        // The fall of 5 costs only 3 health, so it was guarded, and the guarded hit ends the ray.
        assertEquals(13, p.getHealth(), 1e-3);
        assertFalse(DarkMatterRay.active(p));
    }

    @Test
    void masteredGuardInPassiveModeRunsWithoutAKeyAndCutsAll() {
        ServerPlayer p = player(2, "white_wing_guard");
        // Adds a full point of proficiency before the passive setting is sent.
        TestGame.data(p).addProficiency(DarkMatter.GUARD, 1);
        ClientPacketDistributor.sendToServer(new SkillSettingEdit(AbilitySettings.passive(DarkMatter.GUARD), "passive"));
        // Two ticks let the setting edit reach the server and take effect.
        TestGame.ticks(2);
        assertTrue(DarkDefense.passive(p));
        p.hurtServer(p.level(), p.damageSources().fall(), 10);
        assertEquals(20, p.getHealth(), 1e-3);
    }

    @Test
    void guardedArrowsDoNotStick() {
        ServerPlayer p = player(2, "white_wing_guard");
        for (int i = 0; i < 2; i++) {
            Arrow arrow = EntityTypes.ARROW.create(p.level(), null);
            arrow.snapTo(0.5, 65, 3, 0, 0);
            arrow.setDeltaMovement(0, 0, -3);
            p.level().addFreshEntity(arrow);
            TestGame.ticks(20);
            // Still one arrow after each round: the first one stuck, and the guarded second did
            // not.
            assertEquals(1, p.getArrowCount());
            if (i == 0) tap(0);
        }
        // Each arrow is expected to hit for 6, with the guarded one taken at 60%: 20 − 6 − 3.6 =
        // 10.4.
        assertEquals(20 - 6 - 6 * 0.6F, p.getHealth(), 1e-3);
    }
}
