/*
 * Tests declaring toggle skills as passive, either through ClientSkillSettings requests or through
 * SkillSettingEdit handled on the server. It covers the refusals and the automatic restarts after
 * a plain stop, an overload lock and a CP safety stop. It also checks CP safety value validation
 * and the one-key flight controls of passive Storm Wing and Jet Engine. Keys go through the host's
 * "key" command line, and flight take-off is sent as a PassiveFlightInput to the server. Results
 * are read through each skill's passive, active or holding checks and through PlayerAbilityData.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientSkillSettings;
import io.github.belleto.reacademycraft.network.PassiveFlightInput;
import io.github.belleto.reacademycraft.network.SkillSettingEdit;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import org.junit.jupiter.api.Test;

class PassiveSkillsTest {
    private static List<String> key(String name, boolean down) {
        // For example, key("key.jump", true) runs "key key.jump down".
        return TestGame.host().line("key " + name + (down ? " down" : " up"));
    }

    private static AbilitySettings.Outcome edit(ServerPlayer player, Identifier setting, String value) {
        // Handles the edit as the server would and returns the outcome directly, with no reply
        // message.
        return new SkillSettingEdit(setting, value).handle(player);
    }

    /** A player of the category with the skills learned at full proficiency and full CP. */
    private static ServerPlayer mastered(String category, int level, String... skills) {
        ServerPlayer player = TestGame.learned(category, level, skills);
        PlayerAbilityData data = TestGame.data(player);
        // Proficiency 1 counts as mastered, which passive declaration needs. respawn then fills
        // CP.
        for (String skill : skills) data.addProficiency(TestGame.academy(skill), 1F);
        data.respawn();
        return player;
    }

    private static boolean on(ServerPlayer player) {
        // Treats a non-negative value from ageOn as running.
        return BodyIntensify.ageOn(player, 0) >= 0;
    }

    @Test
    void declaringPassiveAdoptsTheRunningToggleAndActiveStopsIt() {
        ServerPlayer player = mastered("electromaster", 3, "body_intensify");
        Identifier setting = PassiveSkills.setting(BodyIntensify.ID);
        // A tap starts Body Intensify as an ordinary toggle: running but not passive.
        key("key.academy.skill_1", true);
        key("key.academy.skill_1", false);
        assertTrue(on(player) && !BodyIntensify.passive(player));
        // Declaring it passive takes over the running toggle; switching back to active stops it.
        ClientSkillSettings.request(setting, "passive");
        assertTrue(BodyIntensify.passive(player));
        assertTrue(TestGame.data(player).isPassiveSkill(BodyIntensify.ID));
        assertEquals("passive", ClientSkillSettings.value(setting));
        ClientSkillSettings.request(setting, "active");
        assertFalse(on(player));
        assertEquals("active", ClientSkillSettings.value(setting));
    }

    @Test
    void passiveDeclarationRefusals() {
        ServerPlayer player = TestGame.learned("vecmanip", 4, "vec_deviation", "vec_reflection");
        PlayerAbilityData data = TestGame.data(player);
        Identifier deviation = PassiveSkills.setting(VecDeviation.ID);
        // Not mastered, not learned, another category, the rival already passive, not switchable.
        assertEquals(AbilitySettings.Outcome.REFUSED_REQUIREMENT, edit(player, deviation, "passive"));
        // With both skills mastered, each remaining refusal below comes from another rule.
        data.addProficiency(VecDeviation.ID, 1F);
        data.addProficiency(VecReflection.ID, 1F);
        assertEquals(AbilitySettings.Outcome.REFUSED_REQUIREMENT,
                edit(player, PassiveSkills.setting(StormWing.ID), "passive"));
        assertEquals(AbilitySettings.Outcome.REFUSED_REQUIREMENT,
                edit(player, PassiveSkills.setting(BodyIntensify.ID), "passive"));
        assertEquals(AbilitySettings.Outcome.CHANGED, edit(player, deviation, "passive"));
        assertEquals(AbilitySettings.Outcome.REFUSED_REQUIREMENT,
                edit(player, PassiveSkills.setting(VecReflection.ID), "passive"));
        // ArcGen has no passive setting at all, so the outcome is UNKNOWN_SETTING, not a refusal.
        assertEquals(AbilitySettings.Outcome.UNKNOWN_SETTING,
                edit(player, PassiveSkills.setting(ArcGen.ID), "passive"));
        // A value other than passive or active is invalid.
        assertEquals(AbilitySettings.Outcome.INVALID_VALUE, edit(player, deviation, "on"));
    }

    @Test
    void declaredPassiveStartsItselfAndRetriesAfterItStops() {
        ServerPlayer player = mastered("electromaster", 3, "body_intensify");
        assertEquals(PassiveSkills.Result.CHANGED, PassiveSkills.set(player, BodyIntensify.ID, true));
        // The declared passive starts on the next tick and counts as one running passive.
        TestGame.ticks(1);
        assertTrue(BodyIntensify.passive(player));
        assertEquals(1, TestGame.data(player).getPassiveRunningCount());
        // After a stop, it stays off for RETRY_TICKS - 2 ticks and is running again by RETRY_TICKS
        // + 1.
        BodyIntensify.stop(player);
        TestGame.ticks(PassiveSkills.RETRY_TICKS - 2);
        assertFalse(on(player));
        TestGame.ticks(3);
        assertTrue(BodyIntensify.passive(player));
    }

    @Test
    void overloadLockRestartsThePassiveWithinTheShare() {
        ServerPlayer player = mastered("electromaster", 3, "body_intensify");
        PlayerAbilityData data = TestGame.data(player);
        PassiveSkills.set(player, BodyIntensify.ID, true);
        TestGame.ticks(1);
        // No CP but a huge overload is charged, far past the maximum, so the next tick stops the
        // skill under an overload lock.
        data.consume(BodyIntensify.ID, 0F, 1e6F, false);
        TestGame.ticks(1);
        assertFalse(on(player));
        assertTrue(data.isOverloadLocked());
        // Waits up to 400 ticks. The restart comes while still locked, once overload has fallen to
        // LOCK_RESTART_SHARE of the maximum.
        for (int i = 0; i < 400 && !on(player); i++) TestGame.ticks(1);
        assertTrue(BodyIntensify.passive(player));
        assertTrue(data.isOverloadLocked());
        assertTrue(data.getOverload() <= PassiveSkills.LOCK_RESTART_SHARE * data.getMaxOverload());
    }

    @Test
    void overloadLockRestoresThePassiveFlightItTook() {
        ServerPlayer player = mastered("vecmanip", 3, "storm_wing");
        PlayerAbilityData data = TestGame.data(player);
        PassiveSkills.set(player, StormWing.ID, true);
        // At y 80 the player is airborne, so the flight input can take off.
        player.snapTo(0.5, 80, 0.5, 0, 0);
        ClientPacketDistributor.sendToServer(new PassiveFlightInput(true));
        assertTrue(StormWing.passive(player));
        data.consume(StormWing.ID, 0F, 1e6F, false);
        TestGame.ticks(1);
        assertFalse(StormWing.active(player));
        // The player stays aloft while the lock recovers.
        for (int i = 0; i < 400 && !StormWing.active(player); i++) {
            // Snapping back each tick keeps the player from landing while waiting.
            player.snapTo(0.5, 80, 0.5, 0, 0);
            TestGame.ticks(1);
        }
        assertTrue(StormWing.passive(player));
        assertTrue(data.isOverloadLocked());
    }

    @Test
    void cpSafetyRestartsPassivesOnePerTickInTheSafetyOrder() {
        ServerPlayer player = mastered("dark_matter", 5, "white_wing_guard", "dark_matter_ray");
        // CP safety is switched on first, so the safety order governs the restarts.
        assertEquals(AbilitySettings.Outcome.CHANGED, edit(player, AbilitySettings.CP_SAFETY, "on"));
        // The ray (catalogue code 'a') ahead of the guard, which the defaults put first.
        assertEquals(AbilitySettings.Outcome.CHANGED, edit(player, AbilitySettings.safetyOrder(0), "a"));
        PassiveSkills.set(player, DarkMatter.GUARD, true);
        PassiveSkills.set(player, DarkMatter.RAY, true);
        // Only one passive restarts per tick: the ray on the first tick and the guard on the next.
        TestGame.ticks(1);
        assertTrue(DarkMatterRay.passive(player));
        assertFalse(DarkDefense.passive(player));
        TestGame.ticks(1);
        assertTrue(DarkDefense.passive(player));
    }

    @Test
    void cpSafetyStopEndsThePassiveFlightAndRestoresItOnceAffordable() {
        ServerPlayer player = mastered("meltdowner", 4, "jet_engine");
        PlayerAbilityData data = TestGame.data(player);
        PassiveSkills.set(player, JetEngine.ID, true);
        player.snapTo(0.5, 80, 0.5, 0, 0);
        ClientPacketDistributor.sendToServer(new PassiveFlightInput(true));
        assertTrue(JetEngine.passive(player));
        // The jet costs more than the recovery; with CP under the line the safety stop ends it.
        data.consume(JetEngine.ID, data.getMaxCp() / 2, 0F, false);
        data.setCpSafetyPercent(60);
        data.setCpSafety(true);
        TestGame.ticks(1);
        assertFalse(JetEngine.holding(player));
        // Waits up to 400 ticks for the safety stop to hand the flight back.
        for (int i = 0; i < 400 && !JetEngine.holding(player); i++) TestGame.ticks(1);
        assertTrue(JetEngine.passive(player));
        // Restored only with CP for a second of flight over the line: half a second is still left.
        assertTrue(data.getCp() > data.safetyLine() + PassiveSkills.upkeepEstimate(data, JetEngine.ID) * 10);
    }

    @Test
    void cpSafetySettingsTakeOnlyValidValuesAndGuardCasts() {
        ServerPlayer player = TestGame.learned("electromaster", 3, "arc_gen");
        PlayerAbilityData data = TestGame.data(player);
        data.respawn();
        // Spends 10 % of the CP, leaving 90 %.
        data.consume(ArcGen.ID, data.getMaxCp() * 0.1F, 0F, false);
        // Percent must lie in 1 to 95 and be written without leading zeros: 96, 0 and "050" are
        // invalid, and 95 is taken.
        assertEquals(AbilitySettings.Outcome.INVALID_VALUE, edit(player, AbilitySettings.CP_SAFETY_PERCENT, "96"));
        assertEquals(AbilitySettings.Outcome.INVALID_VALUE, edit(player, AbilitySettings.CP_SAFETY_PERCENT, "0"));
        assertEquals(AbilitySettings.Outcome.INVALID_VALUE, edit(player, AbilitySettings.CP_SAFETY_PERCENT, "050"));
        assertEquals(AbilitySettings.Outcome.CHANGED, edit(player, AbilitySettings.CP_SAFETY_PERCENT, "95"));
        // The form reserve refuses 31 and takes 0.
        assertEquals(AbilitySettings.Outcome.INVALID_VALUE, edit(player, AbilitySettings.FORM_RESERVE, "31"));
        assertEquals(AbilitySettings.Outcome.CHANGED, edit(player, AbilitySettings.FORM_RESERVE, "0"));
        // Order entries refuse "A" and "00" and take "b0"; "-" clears the entry to an empty
        // string.
        assertEquals(AbilitySettings.Outcome.INVALID_VALUE, edit(player, AbilitySettings.safetyOrder(3), "A"));
        assertEquals(AbilitySettings.Outcome.INVALID_VALUE, edit(player, AbilitySettings.safetyOrder(3), "00"));
        assertEquals(AbilitySettings.Outcome.CHANGED, edit(player, AbilitySettings.safetyOrder(3), "b0"));
        assertEquals(AbilitySettings.Outcome.CHANGED, edit(player, AbilitySettings.safetyOrder(3), "-"));
        assertEquals("", data.getSafetyOrder(3));
        assertEquals(AbilitySettings.Outcome.INVALID_VALUE, edit(player, AbilitySettings.CP_SAFETY, "yes"));
        assertEquals(AbilitySettings.Outcome.CHANGED, edit(player, AbilitySettings.CP_SAFETY, "on"));
        // The accepted percent is mirrored to the client settings.
        assertEquals("95", ClientSkillSettings.value(AbilitySettings.CP_SAFETY_PERCENT));
        // 90 % of the CP lies under the 95 % line: the cast is refused and the warning blinks.
        List<String> replies = key("key.academy.skill_1", true);
        key("key.academy.skill_1", false);
        assertEquals(List.of("academy.cast.cp"), replies);
        // The refused cast also sets the safety warning blinking.
        assertTrue(data.safetyBlinking());
    }

    @Test
    void oneKeyPassiveFlightTakesOffAndLandsInHoldAndDoubleTapModes() {
        ServerPlayer player = mastered("vecmanip", 3, "storm_wing");
        ClientSkillSettings.request(PassiveSkills.setting(StormWing.ID), "passive");
        assertTrue(TestGame.data(player).isPassiveSkill(StormWing.ID));
        player.snapTo(0.5, 80, 0.5, 0, 0);
        // The client player is snapped as well, since its keys drive the take-off.
        TestGame.host().client.player.snapTo(0.5, 80, 0.5, 0, 0);
        // A three-tick jump hold is too short to take off; the six-tick hold that follows takes
        // off.
        key("key.jump", true);
        TestGame.ticks(3);
        key("key.jump", false);
        assertFalse(StormWing.active(player));
        key("key.jump", true);
        TestGame.ticks(6);
        key("key.jump", false);
        assertTrue(StormWing.passive(player));
        // Two sneak taps land the flight on the next tick.
        for (int i = 0; i < 2; i++) {
            key("key.sneak", true);
            key("key.sneak", false);
        }
        TestGame.ticks(1);
        assertFalse(StormWing.active(player));
        // In double-tap mode a jump double tap takes off and another lands.
        ClientSkillSettings.request(AbilitySettings.FLIGHT_TAKEOFF, "double");
        // Two quick jump taps with no tick between them count as a double tap.
        for (int i = 0; i < 2; i++) {
            key("key.jump", true);
            key("key.jump", false);
        }
        assertTrue(StormWing.passive(player));
        for (int i = 0; i < 2; i++) {
            key("key.jump", true);
            key("key.jump", false);
        }
        assertFalse(StormWing.active(player));
    }

    @Test
    void passiveJetLandsWhenTheWindowLosesFocus() {
        ServerPlayer player = mastered("meltdowner", 4, "jet_engine");
        ClientSkillSettings.request(PassiveSkills.setting(JetEngine.ID), "passive");
        ClientPacketDistributor.sendToServer(new PassiveFlightInput(true));
        TestGame.ticks(2);
        assertTrue(JetEngine.passive(player));
        Minecraft client = TestGame.host().client;
        // The window is made active again in finally, so the lost focus does not carry over to
        // later tests.
        try {
            client.setWindowActive(false);
            TestGame.ticks(1);
        } finally {
            client.setWindowActive(true);
        }
        // One tick without focus is enough for the passive jet to land.
        assertFalse(JetEngine.holding(player));
    }
}
