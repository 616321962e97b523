/*
 * Tests the dark matter beetle. In the first test a level-4 dark_matter player summons one through
 * DarkMatterBeetles.cast. It must ignore even an enemy's hit while emerging; after EMERGE_TICKS it
 * must ignore its owner's attacks and fall damage but take a zombie's bite. The second test spawns
 * a beetle directly and checks its health, speed and knockback resistance, and that a drop which
 * hurts a zombie leaves the beetle at full health. Both tests discard what they spawn in finally
 * blocks.
 */
package io.github.belleto.reacademycraft.world.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.skill.DarkMatterBeetles;
import io.github.belleto.reacademycraft.world.AcademyContent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import org.junit.jupiter.api.Test;

class DarkMatterBeetleTest {
    @Test
    void summonedBeetleEmergesThenSparesItsOwnerButNotEnemies() {
        ServerPlayer owner = TestGame.learned("dark_matter", 4, "dark_matter_beetle");
        // Full CP, as after a respawn; a new level-4 player starts with level-0 CP.
        TestGame.data(owner).respawn();
        // Passes the player's own data object, freshly respawned, as the caster's state.
        assertEquals("", DarkMatterBeetles.cast(owner, TestGame.data(owner), 0));
        // live(owner) lists the owner's beetles, and the one just cast is the first.
        DarkMatterBeetle beetle = DarkMatterBeetles.live(owner).getFirst();
        ServerLevel level = owner.level();
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 10.5, 64, 10.5);
        // A mob attack from the zombie, used as the enemy hit in both phases.
        DamageSource bite = level.damageSources().source(DamageTypes.MOB_ATTACK, zombie, zombie);
        try {
            assertTrue(beetle.emerging());
            // While emerging, even the enemy's bite is refused: hurtServer returns false.
            assertFalse(beetle.hurtServer(level, bite, 5F));
            // Runs exactly EMERGE_TICKS ticks, after which emerging() is false.
            TestGame.ticks(DarkMatterBeetle.EMERGE_TICKS);
            assertFalse(beetle.emerging());
            float health = beetle.getHealth();
            assertFalse(beetle.hurtServer(level, level.damageSources().source(DamageTypes.PLAYER_ATTACK, owner, owner), 5F));
            assertFalse(beetle.hurtServer(level, level.damageSources().fall(), 5F));
            // Neither the owner's attack nor the fall damage changed the beetle's health.
            assertEquals(health, beetle.getHealth());
            // After emerging, the zombie's bite lands and lowers health below the saved value.
            assertTrue(beetle.hurtServer(level, bite, 5F));
            assertTrue(beetle.getHealth() < health);
        } finally {
            // Cleans up in finally, so a failed assertion does not leave the zombie or the
            // summoned beetles in the shared world for other tests.
            zombie.discard();
            DarkMatterBeetles.recallAll(owner);
        }
    }

    @Test
    void beetleHasItsAttributesAndTakesNoFallDamage() {
        DarkMatterBeetle beetle = TestGame.spawn(AcademyContent.DARK_MATTER_BEETLE.get(), -10.5, 74, -10.5);
        // Spawned at the same height as the beetle, so both fall the same distance.
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, -12.5, 74, -10.5);
        try {
            assertEquals(100F, beetle.getMaxHealth());
            assertEquals(0.25, beetle.getAttributeValue(Attributes.MOVEMENT_SPEED), 1e-9);
            assertEquals(0.6, beetle.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE), 1e-9);
            // 40 ticks are allowed for both mobs to land; the check below requires both to be on
            // the ground.
            TestGame.ticks(40);
            assertTrue(beetle.onGround() && zombie.onGround());
            // Still at its full 100 after landing.
            assertEquals(100F, beetle.getHealth());
            // The same drop hurts a zombie.
            assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        } finally {
            beetle.discard();
            zombie.discard();
        }
    }
}
