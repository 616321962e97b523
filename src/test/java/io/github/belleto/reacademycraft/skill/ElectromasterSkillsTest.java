/*
 * Casts the Electromaster skills through the Keys helper, which presses a skill slot for a number
 * of ticks and returns the cast message keys shown. For each skill the tests check the CP paid,
 * the payload or client entity that shows the cast, the damage done to zombies from Keys.zombie,
 * and the cooldown message on a second cast. The instant-cast test first switches arc_gen off
 * through AcademyConfig's private SKILLS map, reached by reflection, and switches it back on in
 * finally.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.network.ArcGenEffect;
import io.github.belleto.reacademycraft.network.ChargingLoopEffect;
import io.github.belleto.reacademycraft.network.IntensifyBurstEffect;
import io.github.belleto.reacademycraft.network.OreSurveyStart;
import io.github.belleto.reacademycraft.network.ThunderBoltEffect;
import io.github.belleto.reacademycraft.world.MaterialContent;
import io.github.belleto.reacademycraft.world.item.EnergyUnit;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LightningBolt;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.ModConfigSpec;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 21: the Electromaster skills cast by key. */
class ElectromasterSkillsTest {
    @AfterEach
    void done() {
        Keys.done();
    }

    /**
     * Any health below maximum counts as a hit, which relies on each zombie starting at full
     * health.
     */
    private static boolean hurt(LivingEntity e) {
        return e.getHealth() < e.getMaxHealth();
    }

    @Test
    void instantCastsHitPayShowAndCoolDown() throws ReflectiveOperationException {
        PlayerAbilityData data = TestGame.data(Keys.player("electromaster", "arc_gen", "mine_detect", "thunder_bolt"));
        // SKILLS is private, so it is read by reflection; it is static, so get takes null.
        Field skills = AcademyConfig.class.getDeclaredField("SKILLS");
        skills.setAccessible(true);
        @SuppressWarnings("unchecked")
        ModConfigSpec.BooleanValue enabled = ((Map<String, AcademyConfig.SkillValues>) skills.get(null)).get("arc_gen").enabled();
        enabled.set(false);
        try {
            float cp = data.getCp();
            // A skill switched off in the config is refused as unlearned and costs no CP.
            assertEquals(List.of("academy.cast.unlearned"), Keys.hold(0, 1), "switched off in the config");
            assertEquals(cp, data.getCp());
        } finally {
            // Restored in finally so the loop below and later tests can cast arc_gen.
            enabled.set(true);
        }
        // Indexed by slot, in the order the skills were given to Keys.player.
        Class<?>[] shown = {ArcGenEffect.class, OreSurveyStart.class, ThunderBoltEffect.class};
        for (int slot = 0; slot < 3; slot++) {
            Keys.stage();
            // A fresh pair of zombies each round: one straight ahead at z 4.5, one 2 blocks to the
            // side.
            LivingEntity target = Keys.zombie(0.5, 4.5), aside = Keys.zombie(2.5, 4.5);
            float cp = data.getCp();
            assertEquals(List.of(), Keys.hold(slot, 1));
            assertTrue(data.getCp() < cp, "CP paid, slot " + slot);
            assertNotNull(Keys.seen(shown[slot]));
            // Slot 1, the ore survey, hurts neither zombie; only slot 2's bolt also reaches the
            // side zombie.
            assertEquals(slot != 1, hurt(target), "only the survey hurts nothing");
            assertEquals(slot == 2, hurt(aside), "only the bolt branches");
            // Casting again at once is refused with the cooldown message.
            assertEquals(List.of("academy.cast.cooldown"), Keys.hold(slot, 1));
        }
    }

    private static int bolts() {
        // Counts lightning bolts in the client's level, so a nonzero result shows the strike
        // reached the client.
        return TestGame.host().client.level.getEntitiesOfClass(LightningBolt.class, null, e -> true).size();
    }

    @Test
    void chargedCastsFireOnlyOnceCharged() {
        ServerPlayer player = Keys.player("electromaster", "railgun", "thunder_clap");
        PlayerAbilityData data = TestGame.data(player);
        ServerLevel level = player.level();
        // A stone block at z 3 sits between the player and both zombies, so the shot must break it
        // and pass on.
        BlockPos wall = new BlockPos(0, 65, 3);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), Block.UPDATE_ALL);
        LivingEntity near = Keys.zombie(0.5, 6.5), far = Keys.zombie(0.5, 10.5);
        float cp = data.getCp();
        Keys.hold(0, 5); // let go before the coin comes down: caught, nothing paid
        assertEquals(cp, data.getCp());
        // Holding for the full CHARGE_TICKS fires and pays CP.
        Keys.hold(0, Railgun.CHARGE_TICKS);
        assertTrue(data.getCp() < cp);
        assertTrue(level.getBlockState(wall).isAir(), "the shot bores through stone");
        assertTrue(hurt(near) && hurt(far), "and through every target on the line");

        Keys.stage();
        data.respawn();
        player.setXRot(30); // aims at the floor 3 blocks ahead
        LivingEntity struck = Keys.zombie(0.5, 3.5);
        cp = data.getCp();
        // Ten ticks short of MIN_CHARGE: no CP, no bolt, no damage. The full MIN_CHARGE hold below
        // then fires.
        Keys.hold(1, ThunderClap.MIN_CHARGE - 10);
        assertEquals(cp, data.getCp());
        assertTrue(bolts() == 0 && !hurt(struck));
        Keys.hold(1, ThunderClap.MIN_CHARGE);
        assertTrue(data.getCp() < cp && hurt(struck));
        assertEquals(1, bolts(), "the client shows the strike");
    }

    @Test
    void magnetismGripsMetalAndThrowsIt() {
        ServerPlayer player = Keys.player("electromaster", "mag_movement", "mag_manip");
        PlayerAbilityData data = TestGame.data(player);
        ServerLevel level = player.level();
        // With no metal in reach, mag_movement is refused with no_target.
        assertEquals(List.of("academy.cast.no_target"), Keys.hold(0, 1));
        BlockPos iron = new BlockPos(0, 65, 8);
        level.setBlock(iron, Blocks.IRON_BLOCK.defaultBlockState(), Block.UPDATE_ALL);
        float cp = data.getCp();
        // The key is held directly rather than through Keys.hold, so the pull can be checked while
        // it is still pressed.
        Keys.key(0, true);
        TestGame.ticks(2);
        assertTrue(player.getDeltaMovement().z > 0.3, "pulled towards the grip");
        assertTrue(data.getCp() < cp);
        Keys.key(0, false);

        LivingEntity target = Keys.zombie(0.5, 5.5);
        // Holding mag_manip lifts the iron block out of the world; releasing it throws the block
        // towards the zombie at z 5.5.
        Keys.key(1, true);
        TestGame.ticks(2);
        assertTrue(level.getBlockState(iron).isAir(), "lifted");
        Keys.key(1, false);
        TestGame.ticks(5);
        assertTrue(hurt(target), "thrown into the target");
        long landed = 0;
        // Scans z 0 to 8 at the block's height; exactly one iron block means it was set down once,
        // neither lost nor doubled.
        for (int z = 0; z < 9; z++) if (level.getBlockState(new BlockPos(0, 65, z)).is(Blocks.IRON_BLOCK)) landed++;
        assertEquals(1, landed, "set down again");
    }

    @Test
    void chargingFillsTheHeldItemAndIntensifyTogglesStrengths() {
        ServerPlayer player = Keys.player("electromaster", "charging", "body_intensify");
        ItemStack unit = new ItemStack(MaterialContent.item("energy_unit"));
        player.setItemSlot(EquipmentSlot.MAINHAND, unit);
        Keys.hold(0, 5);
        assertTrue(EnergyUnit.energyStorage(unit).getEnergyStored() > 0);
        assertNotNull(Keys.seen(ChargingLoopEffect.class));

        // Waits BodyIntensify.warmup(0) ticks after the tap before SPEED is expected.
        Keys.hold(1, 0); // a tap leaves the toggle on
        TestGame.ticks(BodyIntensify.warmup(0));
        assertTrue(DirectEffects.has(player, DirectEffects.Kind.SPEED));
        assertNotNull(Keys.seen(IntensifyBurstEffect.class));
        Keys.hold(1, 0);
        assertFalse(DirectEffects.has(player, DirectEffects.Kind.SPEED), "the second press switches it off");
    }
}
