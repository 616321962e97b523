/*
 * Flies White Wing Flight through DarkTest helpers that press vanilla controls and skill keys and
 * tick the game. Each test checks the server flight state and its client mirror
 * ClientWhiteWingFlight together, along with the mayfly ability granted while flying.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientWhiteWingFlight;
import io.github.belleto.reacademycraft.network.SkillSettingEdit;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

class WhiteWingFlightTest extends DarkTest {
    private static void takeOff() {
        // Holding jump for 6 ticks takes off under the default setting; under the double setting
        // the same hold does not.
        vanilla("jump", true);
        TestGame.ticks(6);
        vanilla("jump", false);
    }

    private static void sprint() {
        vanilla("sprint", true);
        vanilla("sprint", false);
    }

    @Test
    void heldJumpTakesOffMovesGoesFastAndLandsOnTheGround() {
        ServerPlayer p = player(1, "white_wing_flight");
        PlayerAbilityData d = TestGame.data(p);
        float cp = d.getCp();
        takeOff();
        assertTrue(WhiteWingFlight.active(p));
        assertTrue(p.getAbilities().mayfly);
        assertTrue(ClientWhiteWingFlight.active());
        // Take-off costs more than 30 CP.
        assertTrue(d.getCp() < cp - 30);
        vanilla("forward", true);
        assertTrue(WhiteWingFlight.moving(p));
        vanilla("forward", false);
        assertFalse(WhiteWingFlight.moving(p));
        sprint();
        // A sprint tap switches to mode 2, which the client also reports as fast.
        assertEquals(2, WhiteWingFlight.mode(p));
        assertTrue(ClientWhiteWingFlight.isFast());
        // Thirty ticks later the flight has ended on both sides and mayfly is withdrawn.
        TestGame.ticks(30);
        assertFalse(WhiteWingFlight.active(p));
        assertFalse(p.getAbilities().mayfly);
        assertFalse(ClientWhiteWingFlight.active());
    }

    @Test
    void guardLocksFastDoubleSneakStopsAndShortCpStepsDownToHover() {
        ServerPlayer p = player(2, "white_wing_flight", "white_wing_guard");
        PlayerAbilityData d = TestGame.data(p);
        Zombie z = zombie(0.5, 2.5);
        p.snapTo(0.5, 70, 0.5, 0, 0);
        // Tapping slot 1 switches on White Wing Guard before take-off.
        tap(1);
        takeOff();
        sprint();
        assertTrue(WhiteWingFlight.fast(p));
        p.hurtServer(p.level(), p.damageSources().source(DamageTypes.MOB_ATTACK, z, z), 4);
        // A mob hit drops fast flight, and sprint cannot bring it back until GUARD_LOCK_TICKS have
        // passed.
        assertFalse(WhiteWingFlight.fast(p));
        sprint();
        assertFalse(WhiteWingFlight.fast(p));
        TestGame.ticks(WhiteWingFlight.GUARD_LOCK_TICKS);
        sprint();
        assertTrue(WhiteWingFlight.fast(p));
        // Two sneak taps in a row stop the flight on both sides.
        for (int i = 0; i < 2; i++) {
            vanilla("sneak", true);
            vanilla("sneak", false);
        }
        assertFalse(WhiteWingFlight.active(p));
        assertFalse(ClientWhiteWingFlight.active());
        takeOff();
        sprint();
        vanilla("forward", true);
        // Leaves 1 CP; on the next tick, fast flight steps down to a safety hover and the flight
        // stays active.
        d.consume(DarkMatter.FLIGHT, d.getCp() - 1, 0, false);
        TestGame.ticks(1);
        assertFalse(WhiteWingFlight.fast(p));
        assertTrue(WhiteWingFlight.safetyHover(p));
        assertTrue(WhiteWingFlight.active(p));
        // Releases forward so it is not left held.
        vanilla("forward", false);
    }

    @Test
    void doubleTapSettingTakesOffAndStopsByDoubleJump() {
        ServerPlayer p = player(1, "white_wing_flight");
        ClientPacketDistributor.sendToServer(new SkillSettingEdit(AbilitySettings.FLIGHT_TAKEOFF, "double"));
        // One tick lets the server apply the double setting before the hold below.
        TestGame.ticks(1);
        takeOff();
        assertFalse(WhiteWingFlight.active(p));
        TestGame.ticks(10);
        // Eight alternating jump presses form four taps: the first two (i 0 to 3) take off, and
        // the last two stop the flight.
        for (int i = 0; i < 8; i++) {
            vanilla("jump", i % 2 == 0);
            if (i == 3) assertTrue(WhiteWingFlight.active(p));
        }
        assertFalse(WhiteWingFlight.active(p));
    }

    @Test
    void fastFlightIntoAWallHurtsAndDropsFast() {
        ServerPlayer p = player(1, "white_wing_flight");
        BlockPos wall = new BlockPos(0, 64, 3);
        p.level().setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        try {
            takeOff();
            sprint();
            // Two moves of 1.6 into stone at z 3 on separate ticks.
            p.move(new Vec3(0, 0, 1.6));
            TestGame.ticks(1);
            p.move(new Vec3(0, 0, 1.6));
            TestGame.ticks(1);
            // Expected health: 20 - (10 × (1.6 - 0.6) - 3) = 20 - 7 = 13.
            assertEquals(20 - (10 * (1.6F - 0.6F) - 3), p.getHealth(), 1e-3);
            assertFalse(WhiteWingFlight.fast(p));
        } finally {
            // The wall is removed even if an assertion fails.
            p.level().setBlock(wall, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
        }
    }
}
