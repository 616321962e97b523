/*
 * Casts the vector-manipulation skills by key and checks their effects on zombies, blocks and the
 * player's motion. Held strikes must fire only after gathering, Vector Acceleration must launch
 * the player, and Plasma Cannon must burst. The two defenses must turn hits taken. blow deals a
 * fixed 4-point hit from a chosen attacker and returns the health lost, so a loss under 4 shows a
 * defense took a share. setting sends a reflection setting as a client edit packet.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.network.SkillSettingEdit;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 24: the vector-manipulation skills cast by key, and the reflection settings. */
class VecManipSkillsTest {
    @AfterEach
    void done() {
        Keys.done();
    }

    /**
     * A fresh zombie starts at full health, so any loss counts as hurt.
     */
    private static boolean hurt(LivingEntity e) {
        return e.getHealth() < e.getMaxHealth();
    }

    @Test
    void heldStrikesGoOffOnceGathered() {
        ServerPlayer player = Keys.player("vecmanip", "dir_shock", "ground_shock", "dir_blast", "blood_retro");
        PlayerAbilityData data = TestGame.data(player);
        ServerLevel level = player.level();
        // Slots 0 to 3 follow the learned order: dir_shock, ground_shock, dir_blast and
        // blood_retro.
        for (int slot = 0; slot < 4; slot++) {
            Keys.stage();
            // Each round respawns and lays fresh dirt, so one slot's cast leaves neither spent CP
            // nor a broken block for the next.
            data.respawn();
            BlockPos dirt = new BlockPos(1, 64, 2);
            level.setBlock(dirt, Blocks.DIRT.defaultBlockState(), Block.UPDATE_ALL);
            LivingEntity target = Keys.zombie(0.5, 2.5);
            float cp = data.getCp();
            Keys.hold(slot, 1); // let go before it gathered: nothing happens
            assertTrue(data.getCp() == cp && !hurt(target));
            // Every slot is held for BloodRetrograde.grip(0) ticks, enough for all four to gather.
            Keys.hold(slot, BloodRetrograde.grip(0));
            assertTrue(data.getCp() < cp && hurt(target), "slot " + slot);
            // The dirt at (1, 64, 2) must be gone after slot 2 only.
            assertEquals(slot == 2, level.getBlockState(dirt).isAir(), "only the blastwave breaks weak blocks");
        }
    }

    @Test
    void accelerationLaunchesAndPlasmaBursts() {
        ServerPlayer player = Keys.player("vecmanip", "vec_accel", "plasma_cannon");
        Keys.hold(0, VecAccel.CHARGE_TICKS);
        // The launch must reach at least 90% of VecAccel.speed(0) along z, the look direction.
        assertTrue(player.getDeltaMovement().z > VecAccel.speed(0) * 0.9, "launched along the look");

        LivingEntity target = Keys.zombie(0.5, 8.5);
        Keys.hold(1, PlasmaCannon.charge(0));
        // Ten more ticks let the burst go off after charging.
        TestGame.ticks(10);
        assertTrue(hurt(target));
        assertTrue(player.level().getBlockState(new BlockPos(0, 63, 8)).isAir(), "the burst breaks the floor under it");
    }

    /** Health the player lost to a blow of {@code attacker}. */
    private static float blow(ServerPlayer player, LivingEntity attacker) {
        float health = player.getHealth();
        ServerLevel level = player.level();
        // Clearing invulnerableTime lets back-to-back blows all land instead of being dropped by
        // the hurt cooldown.
        player.invulnerableTime = 0;
        // A player attacker uses PLAYER_ATTACK, any other uses MOB_ATTACK; the attacker is both
        // the direct and the causing entity.
        player.hurtServer(level, level.damageSources().source(attacker instanceof ServerPlayer
                ? DamageTypes.PLAYER_ATTACK : DamageTypes.MOB_ATTACK, attacker, attacker), 4);
        return health - player.getHealth();
    }

    private static void setting(String id, String value) {
        ClientPacketDistributor.sendToServer(new SkillSettingEdit(TestGame.academy("vec_reflection." + id), value));
    }

    @Test
    void vectorDefensesTurnHitsAndReflectionFollowsItsSettings() {
        ServerPlayer player = Keys.player("vecmanip", "vec_deviation", "vec_reflection");
        LivingEntity behind = Keys.zombie(0.5, -2.5);
        Keys.hold(0, 0);
        // Deviation takes part of the blow but sends nothing back to the zombie behind.
        assertTrue(blow(player, behind) < 4 && !hurt(behind), "deviation turns a share aside");
        // Switching to reflection ends deviation.
        Keys.hold(1, 0);
        assertFalse(VecDeviation.active(player), "the two defenses exclude each other");
        assertTrue(blow(player, behind) < 4 && hurt(behind), "reflection sends it back at the attacker");

        // With the direction set to look, the reflected blow goes along the look, so the zombie
        // behind is missed.
        setting("direction", "look");
        LivingEntity other = Keys.zombie(-1.5, -2.5);
        assertTrue(blow(player, other) < 4 && !hurt(other), "or along the look");

        // A second server player stands at z 2.5; the finally block removes it from the player
        // list so it does not outlive this test.
        ServerPlayer rival = new ServerPlayer(player.level().getServer(), player.level(),
                new GameProfile(UUID.randomUUID(), "Rival"));
        rival.snapTo(0.5, 64, 2.5, 180, 0);
        player.level().getServer().getPlayerList().placeNewPlayer(rival);
        try {
            blow(player, rival);
            // With the pvp setting off, reflection leaves a player attacker at full health; once
            // it is on, the rival is hurt.
            assertEquals(rival.getMaxHealth(), rival.getHealth(), "players only with reflection PvP on");
            setting("pvp", "on");
            blow(player, rival);
            assertTrue(hurt(rival));
        } finally {
            player.level().getServer().getPlayerList().remove(rival);
        }
    }
}
