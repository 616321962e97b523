/*
 * Exercises the public add-on API end to end inside the test game. It covers a player holding the
 * add-on's held skill by key, granting skills and querying their kinds, external actors starting
 * skills under a resource policy with heartbeats and cooldowns, and the safety service's rulings
 * on attacks, blocks, explosions, teleports and damage sources. Config values and game rules are
 * changed inside try blocks and restored in finally, and spawned mobs are discarded after each
 * test, so state does not leak between tests.
 */
package io.github.belleto.reacademycraft.ability;

import static io.github.belleto.reacademycraft.TestGame.ADDON_HELD;
import static org.junit.jupiter.api.Assertions.*;

import com.mojang.authlib.GameProfile;
import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.api.*;
import io.github.belleto.reacademycraft.api.mc.*;
import io.github.belleto.reacademycraft.config.*;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SkillDamageSource;
import io.github.belleto.reacademycraft.world.AcademyCapabilities;
import java.nio.file.Files;
import java.util.List;
import java.util.UUID;
import java.util.function.Consumer;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.*;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.*;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.event.entity.EntityTeleportEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AddonApiTest {
    /**
     * The Identifier form of the held skill, which PlayerAbilityData's proficiency and cooldown
     * calls take.
     */
    static final Identifier PULSE = RegistryViews.location(ADDON_HELD);

    /**
     * A minimal actor with no entity. attributedPlayer is null for an actor that no player owns.
     */
    record Actor(ActorKind kind, ServerLevel level, Vec3 position, ServerPlayer attributedPlayer) implements AbilityActor {
        /**
         * The id comes from kind and position, so two actors of one kind at one place share an id.
         * That is why the machine's later hold and active calls find its session.
         */
        public UUID id() { return UUID.nameUUIDFromBytes((kind + "" + position).getBytes()); }
        public Vec3 look() { return new Vec3(1, 0, 0); }
        public Entity entity() { return null; }
    }

    static AcademyConfig.SkillValues config(AbilityId skill) {
        // Add-on skill settings are looked up by the skill's Identifier.
        return AddonSkillConfig.values(RegistryViews.location(skill));
    }

    @AfterEach
    void discardMobs() {
        TestGame.discardMobs();
    }

    @Test
    void playerHoldsAddonSkillAndItsContextPaysGainsAndCoolsDown() {
        ServerPlayer player = TestGame.addonUser();
        PlayerAbilityData data = TestGame.data(player);
        float cp = data.getCp();
        TestGame.host().line("key key.academy.skill_1 down");
        TestGame.ticks(15); // held longer than the heartbeat timeout: the key renews it
        assertEquals(List.of("start"), TestGame.ADDON_LOG);
        assertTrue(data.getCp() < cp);
        // 15 ticks at 0.01 a tick give 0.15 proficiency, which clears 0.1.
        assertTrue(data.getProficiency(PULSE) > 0.1F);
        TestGame.addonContext.setCooldown(40);
        // A cooldown of 40 is accepted while 72,001 is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> TestGame.addonContext.setCooldown(72_001));
        TestGame.host().line("key key.academy.skill_1 up");
        // Releasing the key calls release and ends the session, so the player holds none.
        assertEquals(List.of("start", "release"), TestGame.ADDON_LOG);
        assertEquals(0, AddonSessions.count(player));
        // line returns the outcomes the command produced. The 40-tick cooldown set above refuses
        // this press.
        assertEquals(List.of("REFUSED_COOLDOWN"), TestGame.host().line("key key.academy.skill_1 down"));
        TestGame.host().line("key key.academy.skill_1 up");
        // Clearing the cooldown means the next refusal can only come from the disabled config.
        data.setCooldown(PULSE, 0);
        config(ADDON_HELD).enabled().set(false);
        try {
            assertEquals(List.of("REFUSED_DISABLED"), TestGame.host().line("key key.academy.skill_1 down"));
        } finally {
            config(ADDON_HELD).enabled().set(true);
            TestGame.host().line("key key.academy.skill_1 up");
        }
    }

    @Test
    void addonSkillsAreGrantedWhereTheirCategoryOffersThemAndReportTheirKind() {
        ServerPlayer em = TestGame.learned("electromaster", 1, "arc_gen");
        // grant refuses a built-in skill, an unknown id and a skill outside the player's category,
        // each with its own result.
        assertEquals(LearnResult.REFUSED_BUILT_IN, AbilityLearning.grant(em, AbilityId.academy("railgun")));
        assertEquals(LearnResult.REFUSED_UNKNOWN, AbilityLearning.grant(em, new AbilityId("testaddon", "none")));
        assertEquals(LearnResult.REFUSED_CATEGORY, AbilityLearning.grant(em, TestGame.ADDON_SKILL));
        assertFalse(AbilityLearning.canLearn(em, TestGame.ADDON_SKILL));
        ServerPlayer psi = TestGame.addonUser();
        // addonUser already taught the held skill.
        assertEquals(LearnResult.ALREADY_LEARNED, AbilityLearning.grant(psi, ADDON_HELD));
        assertTrue(AbilityLearning.canLearn(psi, TestGame.ADDON_SKILL));
        config(TestGame.ADDON_SKILL).enabled().set(false);
        try {
            assertEquals(LearnResult.REFUSED_DISABLED, AbilityLearning.grant(psi, TestGame.ADDON_SKILL));
        } finally {
            config(TestGame.ADDON_SKILL).enabled().set(true);
        }
        assertEquals(LearnResult.LEARNED, AbilityLearning.grant(psi, TestGame.ADDON_SKILL));
        TestGame.ticks(1);
        assertTrue(TestGame.data(psi).hasLearned(RegistryViews.location(TestGame.ADDON_SKILL)));
        assertEquals(ActivationKind.HELD, AbilityStatus.activationKind(psi, ADDON_HELD));
        assertEquals(ActivationKind.PASSIVE, AbilityStatus.activationKind(psi, TestGame.ADDON_SKILL));
        assertNull(AbilityStatus.activationKind(psi, new AbilityId("testaddon", "none")));
        // Marking the held skill passive makes activationKind report PASSIVE for it.
        TestGame.data(psi).setPassiveSkill(PULSE, true);
        assertEquals(ActivationKind.PASSIVE, AbilityStatus.activationKind(psi, ADDON_HELD));
        assertEquals(1F, AbilityStatus.analysis(psi, psi.damageSources().generic()));
        assertEquals(0F, AbilityStatus.analysis(psi, psi.damageSources().magic()));
        // The add-on's settings live in their own file named after its namespace, and that file
        // exists on disk.
        assertEquals("academy-addon-testaddon.toml", AddonSkillConfig.file("testaddon").getFileName());
        assertTrue(Files.exists(AddonSkillConfig.file("testaddon").getFullPath()));
    }

    @Test
    void externalActorsRunAddonSkillsUnderPolicyHeartbeatAndCooldown() {
        ServerLevel level = TestGame.fresh().level();
        Actor machine = new Actor(ActorKind.MACHINE, level, new Vec3(0.5, 65, 9.5), null);
        ResourcePolicy free = ResourcePolicy.FREE;
        // A MACHINE actor may not run an academy skill, and a passive add-on skill cannot be
        // activated at all.
        assertEquals(ActivationOutcome.REFUSED_PERMISSION, AbilityActivation.activate(machine, AbilityId.academy("railgun"), free));
        assertEquals(ActivationOutcome.REFUSED_INVALID, AbilityActivation.activate(machine, TestGame.ADDON_SKILL, free));
        // A null policy and one that declines to pay both give REFUSED_RESOURCE.
        assertEquals(ActivationOutcome.REFUSED_RESOURCE, AbilityActivation.activate(machine, ADDON_HELD, null));
        assertEquals(ActivationOutcome.REFUSED_RESOURCE, AbilityActivation.activate(machine, ADDON_HELD, (a, s, cp, o) -> false));
        float[] paid = new float[1];
        config(ADDON_HELD).cpConsumeSpeed().set(2.0);
        try {
            assertEquals(ActivationOutcome.STARTED, AbilityActivation.activate(machine, ADDON_HELD, (a, s, cp, o) -> (paid[0] = cp) > 0));
        } finally {
            config(ADDON_HELD).cpConsumeSpeed().set(1.0);
        }
        // With cpConsumeSpeed at 2.0, the behavior's 20 CP reaches the policy as 40, which paid
        // recorded.
        assertEquals(40F, paid[0]);
        // The same actor's session is already running, so a second start is refused as invalid.
        assertEquals(ActivationOutcome.REFUSED_INVALID, AbilityActivation.activate(machine, ADDON_HELD, free));
        TestGame.ticks(8);
        // The hold at tick 8 renews the heartbeat, so at tick 16 the session is still active.
        assertTrue(AbilityActivation.hold(machine, ADDON_HELD));
        TestGame.ticks(8);
        assertTrue(AbilityActivation.active(machine, ADDON_HELD));
        TestGame.ticks(4);
        // With no renewal, four ticks later the session is gone, stopped for a lost heartbeat.
        assertFalse(AbilityActivation.active(machine, ADDON_HELD));
        assertEquals("stop:HEARTBEAT_LOST", TestGame.ADDON_LOG.getLast());
        TestGame.addonContext.setCooldown(100);
        assertThrows(IllegalArgumentException.class, () -> TestGame.addonContext.setCooldown(72_001));
        // The cooldown set through the stopped session's context still blocks the next activation.
        assertEquals(ActivationOutcome.REFUSED_COOLDOWN, AbilityActivation.activate(machine, ADDON_HELD, free));
        BlockPos at = BlockPos.containing(machine.position().add(3, 0, 0));
        // Places an interferer 3 blocks along +x and gives it 10,000 FE.
        AcademyCapabilities.energy(TestGame.place(at, "ability_interferer"), null).receiveEnergy(10_000, false);
        try {
            Actor other = new Actor(ActorKind.AI, level, machine.position().add(0, 1, 0), null);
            // An AI actor one block above the machine is reported as interfered and refused.
            assertTrue(AcademySafety.interfered(other));
            assertEquals(ActivationOutcome.REFUSED_INTERFERED, AbilityActivation.activate(other, ADDON_HELD, free));
        } finally {
            // The interferer is removed even when an assert fails, so later tests start without
            // it.
            level.setBlock(at, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }

    @Test
    void safetyServiceGuardsAttacksByRelationPvpAndScale() {
        ServerPlayer player = TestGame.learned("electromaster", 1, "arc_gen");
        ServerLevel level = player.level();
        Actor owned = new Actor(ActorKind.EQUIPMENT, level, player.position(), player);
        Actor unowned = new Actor(ActorKind.MACHINE, level, player.position(), null);
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 3.5, 64, 0.5);
        FakePlayer other = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "Other"));
        other.snapTo(-3.5, 64, 0.5, 0, 0);
        level.addFreshEntity(other);
        try {
            assertEquals(player, AcademySafety.verifiedPlayer(owned));
            // An actor claiming a FakePlayer is not verified, so verifiedPlayer gives null.
            assertNull(AcademySafety.verifiedPlayer(new Actor(ActorKind.AI, level, player.position(), other)));
            assertEquals(TargetRelation.SELF, AcademySafety.relation(owned, player));
            assertEquals(TargetRelation.HOSTILE, AcademySafety.relation(owned, zombie));
            assertEquals(TargetRelation.PLAYER, AcademySafety.relation(owned, other));
            assertTrue(AcademySafety.mayAttack(owned, other, ADDON_HELD));
            // An actor with no player may not attack a player even with PVP on.
            assertFalse(AcademySafety.mayAttack(unowned, other, ADDON_HELD));
            level.getGameRules().set(GameRules.PVP, false);
            // Turning off either the PVP rule or the mod's ATTACK_PLAYERS setting blocks player
            // attacks.
            assertFalse(AcademySafety.mayAttack(owned, other, ADDON_HELD));
            level.getGameRules().set(GameRules.PVP, true);
            AcademyConfig.ATTACK_PLAYERS.set(false);
            assertFalse(AcademySafety.mayAttack(owned, other, ADDON_HELD));
        } finally {
            level.getGameRules().set(GameRules.PVP, true);
            AcademyConfig.ATTACK_PLAYERS.set(true);
            other.discard();
        }
        config(ADDON_HELD).damageScale().set(0.5);
        try {
            assertTrue(AcademySafety.attack(unowned, zombie, ADDON_HELD, 8));
        } finally {
            config(ADDON_HELD).damageScale().set(1.0);
        }
        // A damageScale of 0.5 halved the 8 requested, so the zombie lost 4.
        assertEquals(zombie.getMaxHealth() - 4, zombie.getHealth());
        // NaN damage is refused and deals nothing.
        assertFalse(AcademySafety.attack(owned, zombie, ADDON_HELD, Float.NaN));
    }

    @Test
    void safetyServiceGatesBlocksExplosionsAndTeleports() {
        ServerPlayer player = TestGame.learned("electromaster", 1, "arc_gen");
        ServerLevel level = player.level();
        Actor owned = new Actor(ActorKind.EQUIPMENT, level, player.position(), player);
        Actor machine = new Actor(ActorKind.MACHINE, level, player.position(), player);
        BlockPos pos = new BlockPos(6, 64, 6);
        // A machine with no player may not place blocks. The owned equipment actor below may.
        assertFalse(AcademySafety.placeBlock(new Actor(ActorKind.MACHINE, level, player.position(), null), pos,
                Blocks.STONE.defaultBlockState(), ADDON_HELD));
        assertTrue(AcademySafety.placeBlock(owned, pos, Blocks.STONE.defaultBlockState(), ADDON_HELD));
        assertTrue(AcademySafety.replaceBlock(owned, pos, Blocks.DIRT.defaultBlockState(), ADDON_HELD));
        level.getGameRules().set(GameRules.MOB_GRIEFING, false);
        try {
            // With mobGriefing off, this machine is barred even though it is attributed to the
            // player, while the equipment actor is allowed. The kind decides.
            assertFalse(AcademySafety.mayModifyBlock(machine, pos, ADDON_HELD));
            assertTrue(AcademySafety.mayModifyBlock(owned, pos, ADDON_HELD));
        } finally {
            level.getGameRules().set(GameRules.MOB_GRIEFING, true);
        }
        Consumer<BreakBlockEvent> veto = e -> e.setCanceled(true);
        // A listener that cancels BreakBlockEvent makes breakBlock fail and leaves the dirt in
        // place.
        NeoForge.EVENT_BUS.addListener(veto);
        try {
            assertFalse(AcademySafety.breakBlock(owned, pos, ADDON_HELD, false));
        } finally {
            NeoForge.EVENT_BUS.unregister(veto);
        }
        assertEquals(Blocks.DIRT, level.getBlockState(pos).getBlock());
        // Turning destroyBlocks off for the skill refuses the break too.
        config(ADDON_HELD).destroyBlocks().set(false);
        try {
            assertFalse(AcademySafety.breakBlock(owned, pos, ADDON_HELD, false));
        } finally {
            config(ADDON_HELD).destroyBlocks().set(true);
        }
        assertTrue(AcademySafety.breakBlock(owned, pos, ADDON_HELD, false));
        assertTrue(level.getBlockState(pos).isAir());

        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 8.5, 64, 8.5);
        Vec3 blast = zombie.position().add(0, 4, 0); // clear of the floor
        // Radius 17 is refused, while radius 3 goes through and hurts the zombie 4 blocks below
        // the blast.
        assertFalse(AcademySafety.explode(owned, blast, 17, ADDON_HELD));
        assertTrue(AcademySafety.explode(owned, blast, 3, ADDON_HELD));
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());

        zombie = TestGame.spawn(EntityTypes.ZOMBIE, 3.5, 64, 3.5);
        Vec3 to = new Vec3(-6.5, 64, -6.5);
        Consumer<EntityTeleportEvent> stay = e -> e.setCanceled(true);
        NeoForge.EVENT_BUS.addListener(stay);
        try {
            // A cancelled EntityTeleportEvent makes checkTeleport give null.
            assertNull(AcademySafety.checkTeleport(owned, zombie, to, ADDON_HELD));
        } finally {
            NeoForge.EVENT_BUS.unregister(stay);
        }
        // Without the veto, the zombie lands exactly on the target.
        assertTrue(AcademySafety.teleport(owned, zombie, to, ADDON_HELD));
        assertEquals(to, zombie.position());
    }

    @Test
    void safetyQueriesNameSkillBeamAndReflection() {
        ServerPlayer player = TestGame.learned("vecmanip", 4, "vec_reflection");
        SkillDamageSource rail = new SkillDamageSource(player, TestGame.academy("railgun"));
        assertEquals(AbilityId.academy("railgun"), AcademySafety.skillOf(rail));
        // railgun damage counts as a beam, while arc_gen damage does not.
        assertTrue(AcademySafety.isBeam(rail));
        assertFalse(AcademySafety.isBeam(new SkillDamageSource(player, TestGame.academy("arc_gen"))));
        assertNull(AcademySafety.skillOf(player.damageSources().generic()));
        assertEquals(ReflectionState.NOT_REFLECTING, AcademySafety.reflection(player));
        // Pressing and releasing the first skill key casts vec_reflection, the only skill learned,
        // so reflection turns on.
        TestGame.host().line("key key.academy.skill_1 down");
        TestGame.host().line("key key.academy.skill_1 up");
        assertEquals(ReflectionState.REFLECTING, AcademySafety.reflection(player));
    }
}
