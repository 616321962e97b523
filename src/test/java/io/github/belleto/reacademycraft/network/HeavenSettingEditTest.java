/*
 * Checks how the server handles HeavenSettingEdit for a dark_matter player with heaven_manifest.
 * Player entries must name another player who is online or already in the list, and accepted edits
 * are echoed to the client as HeavenSettingsSnapshot. The tick budget takes MAX_PER_TICK edits and
 * answers the excess with one snapshot. Spectators and malformed keys, values and payloads are
 * refused. handle returns whether the server settings changed, and held reads the copy the server
 * keeps.
 */
package io.github.belleto.reacademycraft.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.client.ClientHeavenSettings;
import io.github.belleto.reacademycraft.skill.HeavenEffectsTest;
import io.github.belleto.reacademycraft.skill.HeavenSettings;
import io.github.belleto.reacademycraft.skill.HeavenSettings.Phenomenon;
import io.github.belleto.reacademycraft.skill.HeavenSettings.PlayerMode;
import io.netty.buffer.Unpooled;
import java.util.List;
import java.util.UUID;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** The rules of Heaven settings edits from the client (job 15): player entries, the tick budget, refusals. */
class HeavenSettingEditTest {
    private static HeavenSettings held(ServerPlayer player) {
        return TestGame.data(player).getHeavenSettings();
    }

    @Test
    void playerEntriesNeedAnOnlineOrKnownOtherPlayer() {
        ServerPlayer player = TestGame.learned("dark_matter", 5, "heaven_manifest");
        ServerPlayer guest = HeavenEffectsTest.visitor("Friend", 4, 0);
        UUID stranger = UUID.randomUUID();
        try {
            // The player's own UUID, a random UUID that is neither online nor known, and text that
            // is not a UUID are all refused, as is the mode "friend".
            assertFalse(new HeavenSettingEdit("player." + player.getUUID(), "ally").handle(player));
            assertFalse(new HeavenSettingEdit("player." + stranger, "ally").handle(player));
            assertFalse(new HeavenSettingEdit("player.nobody", "ally").handle(player));
            assertFalse(new HeavenSettingEdit("player." + guest.getUUID(), "friend").handle(player));
            assertTrue(new HeavenSettingEdit("player." + guest.getUUID(), "ally").handle(player));
            assertEquals(new HeavenSettings.PlayerEntry(PlayerMode.ALLY, "Friend"), held(player).players().get(guest.getUUID()));
            // An accepted edit is echoed, so the client copy saves the same as the server copy.
            assertEquals(held(player).save(), ClientHeavenSettings.current().save());
            // Once the guest is offline, the known entry can still change mode, and it keeps the
            // stored name "Friend".
            TestGame.host().server.getPlayerList().remove(guest);
            assertTrue(new HeavenSettingEdit("player." + guest.getUUID(), "exclude").handle(player));
            assertEquals(new HeavenSettings.PlayerEntry(PlayerMode.EXCLUDE, "Friend"), held(player).players().get(guest.getUUID()));
            // "auto" removes the entry instead of storing it, which leaves the map empty.
            assertTrue(new HeavenSettingEdit("player." + guest.getUUID(), "auto").handle(player));
            assertTrue(held(player).players().isEmpty());
        } finally {
            // Removes the guest again in case an assertion failed before the earlier removal.
            TestGame.host().server.getPlayerList().remove(guest);
        }
    }

    @Test
    void sixteenEditsATickAreTakenAndTheOverflowIsAnsweredOnce() {
        ServerPlayer player = TestGame.learned("dark_matter", 5, "heaven_manifest");
        List<HeavenSettingsSnapshot> echoed = TestGame.payloads(HeavenSettingsSnapshot.class, () -> {
            for (Phenomenon p : Phenomenon.values()) ClientHeavenSettings.request("phen." + p.id() + ".on", "off");
            for (Phenomenon p : Phenomenon.values()) ClientHeavenSettings.request("phen." + p.id() + ".freq", "high");
        });
        // Every on-edit is taken but only the first six frequency edits, so MAX_PER_TICK equals
        // the phenomenon count plus six. The edits past the budget share a single snapshot, not
        // one each.
        assertEquals(HeavenSettingEdit.MAX_PER_TICK + 1, echoed.size());
        for (Phenomenon p : Phenomenon.values()) {
            assertFalse(held(player).phenomenonOn(p));
            assertEquals(p.ordinal() < 6, held(player).frequency(p) == HeavenSettings.Frequency.HIGH, p.id());
        }
        assertEquals(held(player).save(), ClientHeavenSettings.current().save());
        // The budget resets on the next tick, so a further edit is taken again.
        TestGame.ticks(1);
        assertTrue(new HeavenSettingEdit("phen.mutation.freq", "high").handle(player));
    }

    @Test
    void spectatorsChangeNothingAndBadPayloadsAreRefused() {
        ServerPlayer player = TestGame.learned("dark_matter", 5, "heaven_manifest");
        player.setGameMode(net.minecraft.world.level.GameType.SPECTATOR);
        List<HeavenSettingsSnapshot> echoed = TestGame.payloads(HeavenSettingsSnapshot.class,
                () -> assertFalse(new HeavenSettingEdit("effect.self.life", "boon").handle(player)));
        // The refused edit is still answered with one snapshot holding default settings.
        assertEquals(List.of(new HeavenSettingsSnapshot(true, new HeavenSettings().save())), echoed);
        // The constructor refuses an empty key, a key of 65 characters and a value of 17
        // characters.
        assertThrows(IllegalArgumentException.class, () -> new HeavenSettingEdit("", "on"));
        assertThrows(IllegalArgumentException.class, () -> new HeavenSettingEdit("k".repeat(65), "on"));
        assertThrows(IllegalArgumentException.class, () -> new HeavenSettingEdit("sync", "v".repeat(17)));
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeUtf("k".repeat(65));
        buf.writeUtf("on");
        // Decoding refuses the same over-long key before a record is built.
        assertThrows(RuntimeException.class, () -> HeavenSettingEdit.decode(buf));
    }
}
