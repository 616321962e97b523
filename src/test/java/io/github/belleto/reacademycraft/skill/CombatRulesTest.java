/*
 * Checks how skill damage meets the combat rules: which sources an electromaster shrugs off, how
 * pierce hits get past other mods' event cancels and absorption, how Jet Engine's guard cuts melee
 * by direction, and what a SkillDamageSource reports about itself. Each test gets its player from
 * TestGame with the named category, level and skills. discardMobs removes the spawned zombies
 * after every test.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import java.util.function.Consumer;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CombatRulesTest {
    /** Skill damage of {@code skill} with no attacker, as a stray shot of that skill. */
    static SkillDamageSource skill(ServerLevel level, String skill) {
        // The damage type is looked up in the level's registries from the skill id and the style
        // styleFor gives for it, starting from PLAIN.
        Identifier id = TestGame.academy(skill);
        return new SkillDamageSource(SkillDamageSource.type(level.registryAccess(), id,
                SkillDamageSource.styleFor(id, SkillDamageSource.Style.PLAIN)), null, null, id);
    }

    @AfterEach
    void discardMobs() {
        TestGame.discardMobs();
    }

    @Test
    void meltdownerSkillsAndLightningMissAnElectromasterExceptPassThroughs() {
        ServerPlayer player = TestGame.learned("electromaster", 1, "arc_gen");
        ServerLevel level = player.level();
        // A meltdowner skill and lightning both return false and leave health full, because this
        // electromaster has its ability on.
        assertFalse(player.hurtServer(level, skill(level, "electron_bomb"), 4));
        assertFalse(player.hurtServer(level, player.damageSources().source(DamageTypes.LIGHTNING_BOLT), 4));
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertTrue(player.hurtServer(level, skill(level, "meltdowner"), 4));
        // Clears the invulnerability window the previous hit opened, so the next hurtServer is
        // judged on its own.
        player.invulnerableTime = 0;
        assertTrue(player.hurtServer(level, skill(level, "arc_gen"), 4));
        // With the ability switched off, the same electron bomb that missed now lands.
        TestGame.data(player).setActive(false);
        player.invulnerableTime = 0;
        assertTrue(player.hurtServer(level, skill(level, "electron_bomb"), 4));
    }

    @Test
    void guardedPierceHitsIgnoreOtherModsVetoAndAbsorption() {
        ServerPlayer player = TestGame.learned("electromaster", 4, "railgun");
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 3.5, 64, 0.5);
        zombie.setAbsorptionAmount(10);
        // Cancels every incoming-damage event for this zombie, as another mod could; the finally
        // below unregisters it so it cannot carry into later tests.
        Consumer<LivingIncomingDamageEvent> veto = e -> e.setCanceled(e.getEntity() == zombie);
        NeoForge.EVENT_BUS.addListener(veto);
        try {
            assertFalse(SkillCombat.attack(player, zombie, TestGame.academy("arc_gen"), 4));
            assertFalse(SkillCombat.attack(player, zombie, TestGame.academy("threatening_teleport"), 4));
            // Only the railgun, a pierce skill, lands through the cancel.
            assertTrue(SkillCombat.attack(player, zombie, TestGame.academy("railgun"), 4));
        } finally {
            NeoForge.EVENT_BUS.unregister(veto);
        }
        // Health fell by the full 4 and absorption is still 10, so the pierce hit went around
        // absorption instead of spending it.
        assertEquals(zombie.getMaxHealth() - 4, zombie.getHealth());
        assertEquals(10, zombie.getAbsorptionAmount());
    }

    @Test
    void jetEngineCutsMeleeFromTheFrontOnly() {
        ServerPlayer player = TestGame.learned("meltdowner", 4, "jet_engine");
        // A down then up of skill slot 1 toggles the guard on.
        TestGame.host().line("key key.academy.skill_1 down");
        TestGame.host().line("key key.academy.skill_1 up");
        assertTrue(JetEngine.defending(player));
        float cp = TestGame.data(player).getCp();
        // Only x and z of the look vector are used, so both zombies stand level with the player, 3
        // blocks ahead and 3 behind.
        Vec3 ahead = player.getLookAngle().scale(3);
        Zombie front = TestGame.spawn(EntityTypes.ZOMBIE, player.getX() + ahead.x, player.getY(), player.getZ() + ahead.z);
        Zombie back = TestGame.spawn(EntityTypes.ZOMBIE, player.getX() - ahead.x, player.getY(), player.getZ() - ahead.z);
        float health = player.getHealth();
        player.hurtServer(player.level(), player.damageSources().source(DamageTypes.MOB_ATTACK, front, front), 10);
        // cut is the part of the 10 that was not taken: losing 8.5 health gives a cut of 1.5,
        // inside the allowed 1 to 2.
        float cut = 10 - (health - player.getHealth());
        assertTrue(cut >= 1 && cut <= 2, "cut " + cut);
        assertTrue(TestGame.data(player).getCp() < cp);
        player.invulnerableTime = 0;
        health = player.getHealth();
        player.hurtServer(player.level(), player.damageSources().source(DamageTypes.MOB_ATTACK, back, back), 5);
        assertEquals(health - 5, player.getHealth(), 1e-4);
    }

    @Test
    void skillSourcesCarryCategoryTypePierceStyleAndDeathMessage() {
        ServerPlayer player = TestGame.learned("electromaster", 4, "arc_gen");
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 3.5, 64, 0.5);
        SkillDamageSource arc = new SkillDamageSource(player, TestGame.academy("arc_gen"));
        SkillDamageSource rail = new SkillDamageSource(player, TestGame.academy("railgun"));
        assertEquals(TestGame.academy("electromaster"), SkillDamageSource.abilityOf(arc));
        assertTrue(arc.is(SkillDamageSource.SKILL_DAMAGE));
        assertFalse(SkillDamageSource.isPierce(arc));
        assertTrue(SkillDamageSource.isPierce(rail));
        assertEquals(SkillDamageSource.PierceTier.HIGH, SkillDamageSource.pierceTier(rail));
        // A high-tier pierce skill uses its category's pierce damage type, electromaster_pierce
        // for the railgun.
        assertEquals(TestGame.academy("electromaster_pierce"), rail.typeHolder().unwrapKey().orElseThrow().identifier());
        String message = arc.getLocalizedDeathMessage(zombie).getString();
        assertTrue(message.startsWith("death.attack." + arc.type().msgId()), message);
        // The death message carries both the attacker's name and the skill's translation key.
        assertTrue(message.contains(player.getGameProfile().name()) && message.contains("academy.skill.arc_gen"), message);
    }
}
