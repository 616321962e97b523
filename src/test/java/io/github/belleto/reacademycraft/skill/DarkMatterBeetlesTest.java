/*
 * Checks the dark matter beetle party. A short press summons a beetle for CP and a long hold
 * recalls the party. Beetles fight hostiles, repair, teleport back when far and are restored after
 * relogin. A full party refuses more unless resummon replaces the weakest, and the owner's death
 * recalls them all. The target switches choose which mobs are attacked, unless the owner has
 * fought them.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.SkillSettingEdit;
import io.github.belleto.reacademycraft.world.entity.DarkMatterBeetle;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

class DarkMatterBeetlesTest extends DarkTest {
    @Test
    void shortPressSummonsAndLongHoldRecalls() {
        ServerPlayer p = player(4, "dark_matter_beetle");
        PlayerAbilityData d = TestGame.data(p);
        float cp = d.getCp();
        tap(0);
        List<DarkMatterBeetle> party = DarkMatterBeetles.live(p);
        assertEquals(1, party.size());
        DarkMatterBeetle beetle = party.get(0);
        assertTrue(beetle.isAlive() && beetle.level() == p.level() && beetle.distanceTo(p) < 8);
        // One summon at level 4 costs 800 CP and a 100-tick cooldown, and is kept as one record.
        assertEquals(cp - 800, d.getCp(), 1e-3);
        assertEquals(100, d.getCooldown(DarkMatter.BEETLE), 1);
        assertEquals(1, d.getBeetleRecords().size());
        key(0, true);
        // Holding for RECALL_HOLD ticks recalls the party, removing the entity and its record.
        TestGame.ticks(DarkMatterBeetles.RECALL_HOLD);
        key(0, false);
        assertTrue(beetle.isRemoved());
        assertEquals(0, DarkMatterBeetles.count(p));
        assertTrue(d.getBeetleRecords().isEmpty());
    }

    @Test
    void partyFightsNearbyHostilesIsRepairedComesBackWhenFarAndIsBackAfterRelogin() {
        ServerPlayer p = player(4, "dark_matter_beetle");
        PlayerAbilityData d = TestGame.data(p);
        tap(0);
        DarkMatterBeetle beetle = DarkMatterBeetles.live(p).get(0);
        Zombie z = zombie(4.5, 4.5);
        TestGame.ticks(120);
        assertTrue(z.getHealth() < 20, "zombie at " + z.getHealth());
        assertTrue(d.getProficiency(DarkMatter.BEETLE) > 0);
        // The zombie is removed so the beetle is not fighting while its repair is measured.
        z.discard();
        beetle.hurtServer(p.level(), p.damageSources().magic(), 10);
        float hurt = beetle.getHealth();
        TestGame.ticks(20);
        // Twenty ticks are one second, so health rises by exactly one repairPerSecond at the
        // current proficiency.
        assertEquals(hurt + DarkMatterBeetles.repairPerSecond(d.getProficiency(DarkMatter.BEETLE)), beetle.getHealth(), 0.1);
        beetle.snapTo(0.5, 64, 90.5, 0, 0);
        TestGame.ticks(DarkMatterBeetles.TELEPORT_AFTER + 1);
        assertTrue(beetle.distanceTo(p) < 10, "beetle at " + beetle.position());
        // Leaving removes the beetle entity; rejoining under the same name brings one back from
        // the saved records a tick later.
        TestGame.host().leave();
        assertTrue(beetle.isRemoved());
        ServerPlayer back = TestGame.host().join(p.getGameProfile().name());
        TestGame.ticks(1);
        assertEquals(1, DarkMatterBeetles.live(back).size());
    }

    @Test
    void fullPartyRefusedUnlessResummonReplacesTheWeakestAndOwnerDeathRecallsAll() {
        ServerPlayer p = player(5, "dark_matter_beetle");
        for (int i = 0; i < DarkMatterBeetles.MAX_BEETLES; i++) {
            tap(0);
            // Each summon is followed by 100 ticks to wait out the cooldown.
            TestGame.ticks(100);
        }
        List<DarkMatterBeetle> party = DarkMatterBeetles.live(p);
        assertEquals(3, party.size());
        tap(0);
        // The fourth press, with the MAX_BEETLES party of 3 already out, changes nothing.
        assertEquals(party, DarkMatterBeetles.live(p));
        ClientPacketDistributor.sendToServer(new SkillSettingEdit(AbilitySettings.BEETLE_REPAIR, "resummon"));
        DarkMatterBeetle weakest = party.get(1);
        // 30 damage makes this beetle the weakest, which the resummon setting should replace.
        weakest.hurtServer(p.level(), p.damageSources().magic(), 30);
        TestGame.ticks(100);
        tap(0);
        assertTrue(weakest.isRemoved());
        assertEquals(3, DarkMatterBeetles.live(p).size());
        assertFalse(DarkMatterBeetles.live(p).contains(weakest));
        // A lethal hit on an owner without a dark matter body recalls every beetle.
        p.hurtServer(p.level(), p.damageSources().generic(), 100);
        assertEquals(0, DarkMatterBeetles.count(p));
        assertTrue(party.get(0).isRemoved());
    }

    @Test
    void targetSwitchesPickTheKindsButTheOwnersFoeIsAttackedAnyway() {
        ServerPlayer p = player(4, "dark_matter_beetle");
        ClientPacketDistributor.sendToServer(new SkillSettingEdit(
                AbilitySettings.beetleTarget(ElectronMissileTargetKind.HOSTILE), "off"));
        tap(0);
        Zombie z = zombie(4.5, 4.5);
        TestGame.ticks(120);
        assertEquals(20, z.getHealth(), 1e-3);
        // An attack by the owner makes the zombie a target despite the switch; losing more than 1
        // health shows the beetles joined in.
        z.hurtServer(p.level(), p.damageSources().source(DamageTypes.PLAYER_ATTACK, p, p), 1);
        TestGame.ticks(120);
        assertTrue(z.getHealth() < 19, "zombie at " + z.getHealth());
    }
}
