/*
 * Casts skills by feeding key lines to the test host and checks how the server dispatch handles
 * them. Slot taps cast. Held keys keep sessions alive and letting go ends them. The cancel key
 * stops toggles. Start refusals come back as translation keys in a fixed order. Overload, a
 * category change and the CP safety line each end running sessions. A test installs trace with
 * traceForTest to collect session names from SkillDispatch; untrace removes that hook after every
 * test, so it never carries into the next one.
 */
package io.github.belleto.reacademycraft.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientSkillModes;
import io.github.belleto.reacademycraft.network.AbilityAction;
import io.github.belleto.reacademycraft.network.ChargingLoopEffect;
import io.github.belleto.reacademycraft.network.PresetEdit;
import io.github.belleto.reacademycraft.skill.ArcGen;
import io.github.belleto.reacademycraft.skill.BodyIntensify;
import io.github.belleto.reacademycraft.skill.DarkDefense;
import io.github.belleto.reacademycraft.skill.DarkMatter;
import io.github.belleto.reacademycraft.skill.DarkMatterRay;
import io.github.belleto.reacademycraft.skill.HeavenManifest;
import io.github.belleto.reacademycraft.skill.HeavenSettings;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.monster.zombie.Zombie;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SkillDispatchTest {
    /**
     * JUnit creates a new instance for each test, so every test starts with an empty trace.
     */
    private final List<String> trace = new ArrayList<>();

    @AfterEach
    void untrace() {
        SkillDispatch.traceForTest(null);
    }

    static List<String> key(String name, boolean down) {
        // For example, key("skill_1", true) sends "key key.academy.skill_1 down" and returns
        // whatever replies that line produced.
        return TestGame.host().line("key key.academy." + name + (down ? " down" : " up"));
    }

    /** Presses and lets go of a slot key; the replies to the press. */
    static List<String> tap(int slot) {
        // Slots are counted from 0 but the key names from 1, so slot 0 is skill_1. Only the
        // replies to the press are returned; those to the release are dropped.
        List<String> replies = key("skill_" + (slot + 1), true);
        key("skill_" + (slot + 1), false);
        return replies;
    }

    private static boolean on(ServerPlayer player) {
        // Any non-negative age that BodyIntensify.ageOn returns counts as the toggle being on.
        return BodyIntensify.ageOn(player, 0) >= 0;
    }

    @Test
    void slotKeysCastHoldRenewReleaseAndCancel() {
        // The learned skills fill slots 0 to 2 in the order given: skill_1 is arc_gen, skill_2 is
        // charging and skill_3 is body_intensify, which leaves slot 3 empty.
        ServerPlayer player = TestGame.learned("electromaster", 3, "arc_gen", "charging", "body_intensify");
        PlayerAbilityData data = TestGame.data(player);
        // Later steps measure CP spent against the value read just after this call.
        data.respawn();
        // The zombie stands where the arc from slot 0 reaches it, as the health check afterwards
        // shows.
        Zombie zombie = TestGame.spawn(EntityTypes.ZOMBIE, 0.5, 64, 5.5);
        float cp = data.getCp();
        assertEquals(List.of(), tap(0));
        assertTrue(zombie.getHealth() < zombie.getMaxHealth());
        zombie.discard();
        assertTrue(data.getCp() < cp);
        // Slot 3, key skill_4, holds no skill, so the press is refused with the empty-slot key.
        assertEquals(List.of("academy.cast.empty"), tap(3));

        // A held key renews its session past the heartbeat lapse; letting go ends it.
        List<Boolean> loops = new ArrayList<>();
        // Records the on flag of every ChargingLoopEffect sent to a client, so the loop's starts
        // and stops can be counted.
        BiConsumer<ServerPlayer, CustomPacketPayload> seen = (to, payload) -> {
            if (payload instanceof ChargingLoopEffect loop) loops.add(loop.on());
        };
        // The listener is removed in the finally block, so a failed assertion cannot leave it
        // attached for later tests.
        NetworkRegistry.CLIENT_PAYLOADS.add(seen);
        try {
            key("skill_2", true);
            // After 25 held ticks there is still a single true, so the held key kept the first
            // session alive rather than letting it lapse and restart.
            TestGame.ticks(25);
            assertEquals(List.of(true), loops);
            key("skill_2", false);
            assertEquals(List.of(true, false), loops);
        } finally {
            NetworkRegistry.CLIENT_PAYLOADS.remove(seen);
        }

        // The cancel key ends the toggle started from the held slot.
        key("skill_3", true);
        assertTrue(on(player) && ClientSkillModes.active(BodyIntensify.ID));
        // Cancel is pressed while skill_3 is still held; it must end both the server toggle and
        // the client's mode display.
        key("cancel", true);
        assertFalse(on(player) || ClientSkillModes.active(BodyIntensify.ID));
        key("cancel", false);
        // Releasing the slot key after the cancel must not start the toggle again.
        key("skill_3", false);
        assertFalse(on(player));
    }

    @Test
    void releasedToggleStopsOnlyAfterMinOnTicks() {
        ServerPlayer player = TestGame.learned("electromaster", 3, "body_intensify");
        TestGame.data(player).respawn();
        // A press held for MIN_ON_TICKS ticks is a hold, so letting go stops the toggle at once.
        key("skill_1", true);
        TestGame.ticks(AbilityAction.MIN_ON_TICKS);
        key("skill_1", false);
        assertFalse(on(player));
        // A tap releases before MIN_ON_TICKS, so the toggle latches and is still on MIN_ON_TICKS
        // ticks later.
        tap(0);
        assertTrue(on(player));
        TestGame.ticks(AbilityAction.MIN_ON_TICKS);
        assertTrue(on(player));
    }

    @Test
    void startChecksRefuseInOrderWithTheirKeys() {
        // Each step adds one more failing condition and keeps the earlier ones, so each reply
        // names the check that runs first. The resulting order is unlearned, inactive, overload,
        // interfered, cooldown, then CP.
        ServerPlayer player = TestGame.learned("electromaster", 3, "arc_gen");
        PlayerAbilityData data = TestGame.data(player);
        // Spends all current CP and adds no overload.
        data.consume(ArcGen.ID, data.getCp(), 0F, false);
        assertEquals(List.of("academy.cast.cp"), tap(0));
        data.setCooldown(ArcGen.ID, 200);
        assertEquals(List.of("academy.cast.cooldown"), tap(0));
        data.interfere(200);
        assertEquals(List.of("academy.cast.interfered"), tap(0));
        // Adds an overload of 1e6, far above any maximum, without spending CP.
        data.consume(ArcGen.ID, 0F, 1e6F, false);
        assertEquals(List.of("academy.cast.overload"), tap(0));
        // The switch key turns the ability off, which is shown by isActive.
        key("switch", true);
        key("switch", false);
        assertFalse(data.isActive());
        assertEquals(List.of("academy.cast.inactive"), tap(0));
        // Slot 0 now holds thunder_bolt, which this player has not learned.
        data.setSlot(0, 0, TestGame.academy("thunder_bolt"));
        assertEquals(List.of("academy.cast.unlearned"), tap(0));
    }

    @Test
    void actionAndPresetPayloadsRefuseOutOfRangeBytes() {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // A press for slot 4 is one past the last slot, slot 3, which the dispatch test uses.
        buf.writeByte(AbilityAction.PRESS).writeByte(4);
        assertThrows(IllegalArgumentException.class, () -> AbilityAction.decode(buf));
        FriendlyByteBuf edit = new FriendlyByteBuf(Unpooled.buffer());
        // The edit's bytes fall outside their ranges, so decode must refuse them rather than build
        // an edit.
        edit.writeByte(4).writeByte(-1).writeBoolean(false);
        assertThrows(IllegalArgumentException.class, () -> PresetEdit.decode(edit));
    }

    @Test
    void overloadAndCategoryChangeEndEverySession() {
        ServerPlayer player = TestGame.learned("electromaster", 3, "body_intensify");
        PlayerAbilityData data = TestGame.data(player);
        data.respawn();
        tap(0);
        // The trace is installed after the tap, so it records only what the overload causes.
        SkillDispatch.traceForTest(trace::add);
        data.consume(BodyIntensify.ID, 0F, 1e6F, false);
        // The overload takes effect on the next tick, not at the consume call.
        TestGame.ticks(1);
        assertTrue(trace.contains("BodyIntensify.stop"));
        assertFalse(on(player));

        data.respawn();
        tap(0);
        assertTrue(on(player));
        trace.clear();
        // A category change stops sessions within the call, with no tick in between.
        data.setAbility(player, TestGame.academy("vecmanip"));
        assertTrue(trace.contains("BodyIntensify.stop"));
        assertFalse(on(player));
    }

    @Test
    void safetyBreachStopsSessionsButKeepsTheDarkMatterGuard() {
        // A level 5 dark matter player whose three skills sit in slots 0 to 2.
        ServerPlayer player = TestGame.learned("dark_matter", 5,
                "white_wing_guard", "dark_matter_ray", "heaven_manifest");
        PlayerAbilityData data = TestGame.data(player);
        data.respawn();
        // Every bane on hostiles: the heaven's upkeep with the ray's outruns the CP recovery.
        for (HeavenSettings.Pair pair : HeavenSettings.Pair.values()) {
            data.getHeavenSettings().setChoice(HeavenSettings.Target.HOSTILE, pair, HeavenSettings.Choice.BANE);
        }
        // Each tap must start its skill without any refusal, so all three sessions run together.
        for (int slot = 0; slot < 3; slot++) assertEquals(List.of(), tap(slot));
        assertTrue(DarkDefense.active(player, DarkMatter.GUARD) && DarkMatterRay.active(player)
                && HeavenManifest.active(player));
        // Upkeep must outrun the per-second recovery, which is g0PerTick times 20 ticks.
        assertTrue(data.upkeepPerSecond() > data.g0PerTick() * 20);
        // Half the CP left, under the safety line the player now sets.
        data.consume(DarkMatter.RAY, data.getMaxCp() / 2, 0F, false);
        // Half the CP is 50 percent, below the 60 percent line, so the next tick triggers the
        // safety.
        data.setCpSafetyPercent(60);
        data.setCpSafety(true);
        SkillDispatch.traceForTest(trace::add);
        TestGame.ticks(1);
        assertTrue(data.safetyBlinking());
        assertFalse(DarkMatterRay.active(player) || HeavenManifest.active(player));
        // The dark matter guard is kept running even though the safety stopped the ray and the
        // heaven.
        assertTrue(DarkDefense.active(player, DarkMatter.GUARD));
        // The trace shows a WhiteWingStab session stopped, while no DarkMatterBeetle stop was
        // issued.
        assertTrue(trace.contains("WhiteWingStab.stop"));
        assertFalse(trace.contains("DarkMatterBeetle.stop"));
    }
}
