/*
 * Tests Heaven phenomena against zombies spawned near a caster. The first test lets the ticking
 * skill draw a burn by itself. It then checks the two marks sent, the CP and overload charged, and
 * the damage that lands later. The second test calls HeavenPhenomena.fire directly and checks that
 * refused fires charge nothing and that darkness on the caster is held as blindness. Both set up
 * through HeavenEffectsTest.caster and edit and get their targets from DarkTest.zombie.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.HeavenMark;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Phenomenon;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.monster.zombie.Zombie;
import org.junit.jupiter.api.Test;

/** Heaven's phenomena (job 17): drawn, telegraphed, fired, and paid for only when they happen. */
class HeavenPhenomenaTest {
    /** Switches every phenomenon off but {@code kept}. */
    static void only(ServerPlayer caster, Phenomenon kept) {
        // The setting key is built from each phenomenon's id. A null kept matches no value, so
        // every phenomenon is switched off.
        for (Phenomenon p : Phenomenon.values()) {
            if (p != kept) HeavenEffectsTest.edit(caster, "phen." + p.id() + ".on", "off");
        }
    }

    @Test
    void drawnBurnIsTelegraphedThenLandsAndIsPaidFor() {
        ServerPlayer player = HeavenEffectsTest.caster(1);
        PlayerAbilityData data = TestGame.data(player);
        only(player, Phenomenon.BURN);
        Zombie zombie = DarkTest.zombie(3, 3);
        float[] before = new float[2];
        List<HeavenMark> marks = TestGame.payloads(HeavenMark.class, () -> {
            // Stops as soon as the zombie carries a burn, or after 130 ticks. CP and overload are
            // sampled before each tick, so after the loop before holds the values from just ahead
            // of the tick that drew the burn.
            for (int i = 0; i < 130 && !HeavenPhenomena.has(zombie, Phenomenon.BURN); i++) {
                before[0] = data.getCp();
                before[1] = data.getOverload();
                TestGame.ticks(1);
            }
        });
        // With only burn enabled, exactly two marks go out: the telegraph, carrying
        // HeavenPhenomena.TELEGRAPH as its value, and then the status mark.
        assertEquals(List.of(new HeavenMark(zombie.getId(), HeavenMark.TELEGRAPH, HeavenPhenomena.TELEGRAPH),
                new HeavenMark(zombie.getId(), HeavenMark.STATUS, 0)), marks);
        assertTrue(data.getCp() < before[0] - 15, "burn costs 20 CP at full proficiency");
        // Overload grows by what HeavenPhenomena.overload gives for burn at proficiency 1, within
        // a tolerance of 1.
        assertEquals(before[1] + HeavenPhenomena.overload(data.getHeavenSettings(), Phenomenon.BURN, 1),
                data.getOverload(), 1);
        TestGame.ticks(20);
        // Twenty ticks later the burn has landed: a vanilla zombie starts at 20 health, so 16
        // means 4 damage.
        assertEquals(16, zombie.getHealth(), 1e-3);
    }

    @Test
    void fireChecksAgainAndChargesOnlyWhatHappened() {
        ServerPlayer player = HeavenEffectsTest.caster(1);
        PlayerAbilityData data = TestGame.data(player);
        HeavenManifest.Session session = HeavenManifest.session(player);
        Zombie zombie = DarkTest.zombie(3, 3), shielded = DarkTest.zombie(-3, 3);
        shielded.setInvulnerable(true);
        HeavenEffectsTest.edit(player, "phen.burn.on", "off");
        // Both values are taken before the refused fires, so the equality checks below prove that
        // refusals cost nothing.
        float cp = data.getCp(), overload = data.getOverload();
        // Burn is switched off, so firing it is refused.
        assertFalse(HeavenPhenomena.fire(session, zombie, Phenomenon.BURN));
        assertFalse(HeavenPhenomena.fire(session, zombie, Phenomenon.DARK));
        // The invulnerable zombie makes lightning return false, with no charge.
        assertFalse(HeavenPhenomena.fire(session, shielded, Phenomenon.LIGHTNING));
        assertEquals(cp, data.getCp());
        assertEquals(overload, data.getOverload());
        // Lightning lands: health goes from 20 to 4, and exactly 60 CP is paid against the value
        // from before the refusals.
        assertTrue(HeavenPhenomena.fire(session, zombie, Phenomenon.LIGHTNING));
        assertEquals(4, zombie.getHealth(), 1e-3);
        assertEquals(cp - 60, data.getCp(), 1e-3);
        // Darkness reaches only players and is held as a blindness direct effect while it lasts.
        HeavenEffectsTest.edit(player, "phen.dark.target.self", "on");
        assertTrue(HeavenPhenomena.fire(session, player, Phenomenon.DARK));
        assertTrue(DirectEffects.has(player, DirectEffects.Kind.BLINDNESS));
        HeavenEffectsTest.edit(player, "phen.dark.on", "off");
        // Switching darkness off lifts the blindness within one tick.
        TestGame.ticks(1);
        assertFalse(DirectEffects.has(player, DirectEffects.Kind.BLINDNESS));
    }
}
