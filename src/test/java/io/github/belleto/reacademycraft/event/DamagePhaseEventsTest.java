/*
 * Checks that a server-side hurt posts AcademyLivingAttackEvent, AcademyLivingHurtEvent and
 * AcademyLivingDamageEvent in that order, and that what listeners do to them decides the outcome.
 * The three listeners go on the NeoForge bus for this test only and are removed in the finally
 * block. Each listener ignores every entity but the spawned zombie, so other mobs cannot add
 * entries to the shared list. One zombie takes three hits: a hit whose amount is lowered, a hit
 * whose amount goes negative, and a hit whose attack is cancelled.
 */
package io.github.belleto.reacademycraft.event;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class DamagePhaseEventsTest {
    @AfterEach
    void discardMobs() {
        TestGame.discardMobs();
    }

    @Test
    void attackHurtAndDamageArePostedInOrderAndTheirResultsApply() {
        TestGame.fresh();
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 3.5, 64, 0.5);
        ServerLevel level = (ServerLevel) zombie.level();
        List<String> seen = new ArrayList<>();
        // One-element arrays let the test change, between hits, the values the lambdas read,
        // because captured locals must be effectively final.
        float[] hurtTo = {-1};
        boolean[] cancelAttack = {false};
        Consumer<AcademyLivingAttackEvent> attack = e -> {
            if (e.getEntity() != zombie) return;
            seen.add("attack");
            e.setCanceled(cancelAttack[0]);
        };
        Consumer<AcademyLivingHurtEvent> hurt = e -> {
            if (e.getEntity() != zombie) return;
            seen.add("hurt " + e.getAmount());
            e.setAmount(hurtTo[0]);
        };
        Consumer<AcademyLivingDamageEvent> damage = e -> {
            if (e.getEntity() == zombie) seen.add("damage " + e.getAmount());
        };
        NeoForge.EVENT_BUS.addListener(attack);
        NeoForge.EVENT_BUS.addListener(hurt);
        NeoForge.EVENT_BUS.addListener(damage);
        try {
            hurtTo[0] = 3;
            // Worked: 8 goes in, the hurt listener sets it to 3, the damage event sees 3.0 and
            // health falls by exactly 3.
            assertTrue(zombie.hurtServer(level, zombie.damageSources().generic(), 8));
            assertEquals(List.of("attack", "hurt 8.0", "damage 3.0"), seen);
            assertEquals(zombie.getMaxHealth() - 3, zombie.getHealth());
            seen.clear();
            // Clears the invulnerability window left by the first hit, so the next two hits reach
            // the events instead of being absorbed.
            zombie.invulnerableTime = 0;
            hurtTo[0] = -2;
            // A hurt amount of -2 makes the hit fail and posts no damage event, so only "attack"
            // and "hurt 8.0" are recorded.
            assertFalse(zombie.hurtServer(level, zombie.damageSources().generic(), 8));
            cancelAttack[0] = true;
            // A cancelled attack stops the chain before the hurt event, so this hit adds a lone
            // "attack" and health stays at max minus 3.
            assertFalse(zombie.hurtServer(level, zombie.damageSources().generic(), 8));
            assertEquals(List.of("attack", "hurt 8.0", "attack"), seen);
            assertEquals(zombie.getMaxHealth() - 3, zombie.getHealth());
        } finally {
            NeoForge.EVENT_BUS.unregister(attack);
            NeoForge.EVENT_BUS.unregister(hurt);
            NeoForge.EVENT_BUS.unregister(damage);
        }
    }
}
