/*
 * Checks SkillSettingEdit on the server and its answer to the client. An accepted value changes
 * the player data, an invalid one changes nothing, and both are answered with a snapshot. handle
 * returns an Outcome: changed, unchanged, over the per-tick budget, unknown setting, or refused
 * because of the player's state. The last test feeds hand-built buffers to the decoders of the
 * edit and the snapshot and expects each to throw.
 */
package io.github.belleto.reacademycraft.network;

import static org.junit.jupiter.api.Assertions.*;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientSkillSettings;
import io.github.belleto.reacademycraft.skill.AbilitySettings;
import io.github.belleto.reacademycraft.skill.AbilitySettings.Outcome;
import io.github.belleto.reacademycraft.skill.ElectronMissileAimMode;
import io.netty.buffer.Unpooled;
import java.util.function.Consumer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

class SkillSettingEditTest {
    @Test
    void editChangesServerSettingAndEveryEditIsAnsweredWithSnapshot() {
        ServerPlayer player = TestGame.learned("meltdowner", 5, "electron_missile");
        assertTrue(ClientSkillSettings.readable());
        // Baseline count, so the test counts only the snapshots its own two requests bring.
        int snapshots = ClientSkillSettings.snapshots();
        ClientSkillSettings.request(AbilitySettings.MISSILE_AIM, "semi");
        assertEquals(ElectronMissileAimMode.SEMI, TestGame.data(player).getElectronMissileAimMode());
        assertEquals("semi", ClientSkillSettings.value(AbilitySettings.MISSILE_AIM));
        // "sideways" is not a valid aim mode, so the value stays "semi", yet it is still answered:
        // two requests, two snapshots.
        ClientSkillSettings.request(AbilitySettings.MISSILE_AIM, "sideways");
        assertEquals("semi", ClientSkillSettings.value(AbilitySettings.MISSILE_AIM));
        assertFalse(ClientSkillSettings.pending());
        assertEquals(snapshots + 2, ClientSkillSettings.snapshots());
    }

    @Test
    void editsAreLimitedPerTickAndRefusedWhileDead() {
        ServerPlayer player = TestGame.learned("meltdowner", 1, "electron_bomb");
        SkillSettingEdit edit = new SkillSettingEdit(AbilitySettings.CP_SAFETY_PERCENT, "40");
        assertEquals(Outcome.CHANGED, edit.handle(player));
        // Repeats of an unchanged value still use up the budget: after MAX_PER_TICK calls in one
        // tick the next returns OVER_BUDGET.
        for (int i = 1; i < SkillSettingEdit.MAX_PER_TICK; i++) assertEquals(Outcome.UNCHANGED, edit.handle(player));
        assertEquals(Outcome.OVER_BUDGET, edit.handle(player));
        // A new tick resets the budget, so the unknown-setting result is not hidden by
        // OVER_BUDGET.
        TestGame.ticks(1);
        assertEquals(Outcome.UNKNOWN_SETTING, new SkillSettingEdit(TestGame.academy("nope"), "1").handle(player));
        // With zero health the player is dead, and a valid edit gets REFUSED_STATE.
        player.setHealth(0);
        assertEquals(Outcome.REFUSED_STATE, edit.handle(player));
    }

    /**
     * Writes the given bytes to a fresh buffer and asserts that decoding it throws.
     */
    private static void refused(Consumer<FriendlyByteBuf> bytes, java.util.function.Function<FriendlyByteBuf, ?> decode) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        bytes.accept(buf);
        assertThrows(RuntimeException.class, () -> decode.apply(buf));
    }

    /**
     * A snapshot begins with its readable flag, written before the entry count.
     */
    private static FriendlyByteBuf snapshotHead(FriendlyByteBuf buf, boolean readable) {
        buf.writeBoolean(readable);
        return buf;
    }

    @Test
    void decodingRefusesBadIdsLongValuesAndOversizedOrRepeatedSnapshots() {
        // Cases in order: a text that is not an id, a 17-character value, 65 snapshot entries, a
        // repeated key, and any entry in a snapshot that is not readable.
        refused(b -> b.writeUtf("Not An Id!").writeUtf("on"), SkillSettingEdit::decode);
        refused(b -> b.writeUtf("academy:cp_safety").writeUtf("x".repeat(17)), SkillSettingEdit::decode);
        refused(b -> snapshotHead(b, true).writeVarInt(65), SkillSettingsSnapshot::decode);
        refused(b -> snapshotHead(b, true).writeVarInt(2).writeUtf("a:b").writeUtf("1").writeUtf("a:b").writeUtf("2"),
                SkillSettingsSnapshot::decode);
        refused(b -> snapshotHead(b, false).writeVarInt(1).writeUtf("a:b").writeUtf("1"), SkillSettingsSnapshot::decode);
    }
}
