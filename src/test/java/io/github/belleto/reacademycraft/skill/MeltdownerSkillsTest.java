/*
 * Drives the Meltdowner skills through Keys. Each test makes a level-5 player with its skills in
 * slots, presses keys, and checks CP paid, zombies hurt, blocks broken, and the MdRayEffect,
 * SkillVisual and LightShieldState payloads logged in Keys.SEEN. done runs after every test to
 * stop the log and clear the stage. One test reaches AcademyConfig's private SKILLS map by
 * reflection to switch block destruction off, and restores it in a finally block.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.network.LightShieldState;
import io.github.belleto.reacademycraft.network.MdRayEffect;
import io.github.belleto.reacademycraft.network.SkillVisual;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 22: the Meltdowner skills cast by key. */
class MeltdownerSkillsTest {
    @AfterEach
    void done() {
        Keys.done();
    }

    /**
     * Any damage counts as a hit, since only the comparison with max health is made.
     */
    private static boolean hurt(LivingEntity e) {
        return e.getHealth() < e.getMaxHealth();
    }

    /**
     * Counts every ray payload since the last stage, so the count keeps growing within a test.
     */
    private static long rays() {
        return Keys.SEEN.stream().filter(p -> p instanceof MdRayEffect).count();
    }

    @Test
    void oneShotCastsHitAfterTheirDelay() {
        PlayerAbilityData data = TestGame.data(Keys.player("meltdowner", "electron_bomb", "ray_barrage"));
        for (int slot = 0; slot < 2; slot++) {
            // Restaging per slot resets the ray count and removes the previous zombie.
            Keys.stage();
            LivingEntity target = Keys.zombie(0.5, 4.5);
            float cp = data.getCp();
            // An empty reply list means the cast was accepted with no refusal message.
            assertEquals(List.of(), Keys.hold(slot, 1));
            assertTrue(data.getCp() < cp && !hurt(target), "paid at once, fired later");
            // Twelve ticks cover the fire delay of both skills.
            TestGame.ticks(12);
            assertTrue(hurt(target), "slot " + slot);
            assertTrue(rays() > 0);
            // A second cast right away is refused with the cooldown message.
            assertEquals(List.of("academy.cast.cooldown"), Keys.hold(slot, 1));
        }
    }

    @Test
    void heldBeamsFireOnRelease() {
        ServerPlayer player = Keys.player("meltdowner", "meltdowner", "scatter_bomb");
        PlayerAbilityData data = TestGame.data(player);
        BlockPos wall = new BlockPos(0, 65, 3);
        // Stone at y 65, z 3 sits between the player and the zombie at z 6.5, for the beam to
        // melt.
        player.level().setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        LivingEntity target = Keys.zombie(0.5, 6.5);
        Keys.hold(0, 5); // released before the charge: no shot
        assertTrue(rays() == 0 && !hurt(target));
        // Refills CP before the full charge.
        data.respawn();
        // Holding exactly MIN_CHARGE ticks fires one beam.
        Keys.hold(0, Meltdowner.MIN_CHARGE);
        assertTrue(rays() == 1 && hurt(target));
        assertTrue(player.level().getBlockState(wall).isAir(), "the beam melts what is in its way");

        float cp = data.getCp();
        Keys.hold(1, 2 * ScatterBomb.interval(0));
        // rays() still counts the earlier beam, so 4 means three more ray payloads from the
        // scatter bomb.
        assertEquals(4, rays(), "each gathered orb fires");
        assertTrue(data.getCp() < cp);
    }

    @Test
    void mineRaysBreakBlocksOnlyWhereAllowed() throws ReflectiveOperationException {
        ServerPlayer player = Keys.player("meltdowner", "mine_ray_basic", "mine_ray_expert", "mine_ray_luck");
        ServerLevel level = player.level();
        BlockPos ore = new BlockPos(0, 65, 3);
        for (int slot = 0; slot < 3; slot++) {
            // The stone is reset before each slot, so every mine ray skill must break it itself
            // within 10 ticks.
            level.setBlock(ore, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            Keys.hold(slot, 10);
            assertTrue(level.getBlockState(ore).isAir(), "slot " + slot);
        }
        // Nothing clears items between the breaks, so at least three stone drops must lie around.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, null, e -> e.getItem().getItem() == Items.STONE).size() >= 3,
                "each broken stone drops its item");
        // SKILLS is private and static, so it is read by reflection with a null receiver.
        Field skills = AcademyConfig.class.getDeclaredField("SKILLS");
        skills.setAccessible(true);
        @SuppressWarnings("unchecked")
        ModConfigSpec.BooleanValue destroy = ((Map<String, AcademyConfig.SkillValues>) skills.get(null))
                .get("mine_ray_basic").destroyBlocks();
        // The config value is shared by every test, so it is put back to true in finally even if
        // the assert fails.
        destroy.set(false);
        try {
            level.setBlock(ore, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
            // The hold is twice as long as before, so the stone surviving cannot be put down to
            // too short a hold.
            Keys.hold(0, 20);
            assertTrue(level.getBlockState(ore).is(Blocks.STONE), "destroy_blocks off");
        } finally {
            destroy.set(true);
        }
    }

    @Test
    void flightAndSwarmTogglesRunUntilPressedAgain() {
        ServerPlayer player = Keys.player("meltdowner", "jet_engine", "electron_missile");
        // A zero-tick hold is a tap that switches the toggle on; a second tap switches it off.
        Keys.hold(0, 0);
        TestGame.ticks(2);
        // Two ticks after the tap, flight is lent and speed along z exceeds 0.5.
        assertTrue(player.getAbilities().mayfly && player.getDeltaMovement().z > 0.5, "flies along the look");
        assertTrue(Keys.seen(SkillVisual.class).on());
        Keys.hold(0, 0);
        assertFalse(player.getAbilities().mayfly, "landed: lent flight taken back");

        LivingEntity target = Keys.zombie(0.5, 6.5);
        Keys.hold(1, 0);
        // Waits one spawn interval plus one fire interval, enough for an orb to appear and fire at
        // the zombie.
        TestGame.ticks(ElectronMissile.spawnInterval(0) + ElectronMissile.fireInterval(0));
        assertTrue(hurt(target), "an orb fired at the hostile in reach");
        Keys.hold(1, 0);
        // Health is read after switching off; two spawn intervals without change show no orb fires
        // any more.
        float health = target.getHealth();
        TestGame.ticks(2 * ElectronMissile.spawnInterval(0));
        assertEquals(health, target.getHealth(), "switched off");
    }

    /** Health the player lost to a blow of {@code attacker}. */
    private static float blow(ServerPlayer player, LivingEntity attacker) {
        float health = player.getHealth();
        ServerLevel level = player.level();
        // Clears the hurt cooldown so each blow lands. The blow deals 4, so an uncut hit costs
        // exactly 4 health.
        player.invulnerableTime = 0;
        player.hurtServer(level, level.damageSources().source(DamageTypes.MOB_ATTACK, attacker, attacker), 4);
        return health - player.getHealth();
    }

    @Test
    void lightShieldCutsCoveredHitsAndFollowsTheModeCommand() {
        ServerPlayer player = Keys.player("meltdowner", "light_shield");
        LivingEntity behind = Keys.zombie(0.5, -2.5), ahead = Keys.zombie(0.5, 2.5);
        Keys.hold(0, 0);
        // Twenty ticks for the shield to come up before it is tested.
        TestGame.ticks(20);
        assertTrue(Keys.seen(LightShieldState.class).alive());
        assertTrue(blow(player, ahead) < 4, "a hit from the front is cut");
        assertEquals(4, blow(player, behind), 1e-3, "one from behind is not");
        TestGame.ticks(12);
        // nz below zero means the shield turned toward negative z, where the zombie behind struck
        // last.
        assertTrue(Keys.seen(LightShieldState.class).nz() < 0, "auto mode turns to the last attacker");
        // The reply is a translation key and is checked by prefix only.
        assertTrue(TestGame.host().line("academy shield mode semi").getFirst()
                .startsWith("academy.light_shield.mode.changed_active"));
        TestGame.ticks(12);
        LightShieldState state = Keys.seen(LightShieldState.class);
        // After the semi command, the stored mode reads MANUAL and the shield faces positive z
        // again.
        assertTrue(state.mode() == LightShieldMode.MANUAL && state.nz() > 0, "manual mode keeps to the look cone");
    }
}
