/*
 * Checks the dark matter body. A lethal hit turns a dark_matter_body player into a body that keeps
 * full health, pays damage from CP, ignores fire and poison, and dies only when CP runs out.
 * Leaving the category ends the body, with health taken from its CP share.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.DarkWingAction;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import org.junit.jupiter.api.Test;

class DarkBodyTest extends DarkTest {
    /** A body made by a lethal hit. */
    private static ServerPlayer body() {
        ServerPlayer p = player(5, "dark_matter_body");
        // Collects the wing-effect payloads the lethal hit sends; the first must be the body
        // flash.
        List<DarkWingAction> shown = sent(p, DarkWingAction.class,
                () -> p.hurtServer(p.level(), p.damageSources().generic(), 100));
        assertTrue(p.isAlive());
        assertTrue(TestGame.data(p).isDarkBody());
        assertEquals(DarkWingAction.BODY_FLASH, shown.get(0).kind());
        return p;
    }

    @Test
    void lethalHitTransformsIntoABodyThatPaysDamageFromCp() {
        ServerPlayer p = body();
        PlayerAbilityData d = TestGame.data(p);
        assertEquals(p.getMaxHealth(), p.getHealth(), 1e-3);
        // Twenty ticks let the invulnerability window from the lethal hit run out before the next
        // hit.
        TestGame.ticks(20);
        float cp = d.getCp();
        p.hurtServer(p.level(), p.damageSources().magic(), 5);
        assertEquals(p.getMaxHealth(), p.getHealth(), 1e-3);
        // The 5 damage comes out of CP one for one and is counted as body damage, while health
        // stays full.
        assertEquals(cp - 5, d.getCp(), 1e-3);
        assertEquals(5, d.getBodyDamage(), 1e-3);
    }

    @Test
    void fireAndPoisonAreIgnoredAndNoCpLeftKills() {
        ServerPlayer p = body();
        PlayerAbilityData d = TestGame.data(p);
        TestGame.ticks(20);
        assertFalse(p.hurtServer(p.level(), p.damageSources().onFire(), 5));
        assertEquals(0, d.getBodyDamage(), 1e-3);
        p.addEffect(new MobEffectInstance(MobEffects.POISON, 100, 0), null);
        assertFalse(p.hasEffect(MobEffects.POISON));
        p.hurtServer(p.level(), p.damageSources().magic(), d.getCp() + 1);
        assertFalse(p.isAlive());
    }

    @Test
    void leavingTheCategoryKeepsTheCpShareAsHealth() {
        ServerPlayer p = body();
        PlayerAbilityData d = TestGame.data(p);
        // Spends all but a quarter of max CP, so the health kept afterwards should be a quarter of
        // max health, for example 5 of 20.
        d.consume(DarkMatter.BODY, d.getCp() - d.getMaxCp() / 4, 0, false);
        d.setAbility(p, TestGame.academy("electromaster"));
        assertFalse(d.isDarkBody());
        assertEquals(p.getMaxHealth() / 4, p.getHealth(), 0.1);
    }
}
