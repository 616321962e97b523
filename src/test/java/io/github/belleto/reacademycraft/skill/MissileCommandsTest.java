/*
 * Runs /academy missile mode and /academy missile target through the test host and compares the
 * replies. Replies come back as translation keys with bracketed arguments, which key, mode and
 * line rebuild. A last test makes a player whose saved ability data carries a higher version. It
 * checks that settings commands reply read-only and that a HeavenSettingEdit is refused with an
 * empty snapshot.
 */
package io.github.belleto.reacademycraft.skill;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import host.ExampleHost;
import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.network.HeavenSettingEdit;
import io.github.belleto.reacademycraft.network.HeavenSettingsSnapshot;
import java.util.List;
import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;

/** /academy missile mode and /academy missile target (jobs 44, 45). */
class MissileCommandsTest {
    /**
     * For example, key("target.on") gives "academy.electron_missile.target.on".
     * key("mode.changed", "x") gives "academy.electron_missile.mode.changed[x]", and several
     * arguments are joined with ", ".
     */
    private static String key(String path, String... args) {
        return "academy.electron_missile." + path + (args.length == 0 ? "" : "[" + String.join(", ", args) + "]");
    }

    private static String mode(String id) {
        return "academy.ability_settings.option." + id;
    }

    private static String line(String kind, boolean on) {
        // For example, line("hostile", true) builds target.line with the hostile target key and
        // the target.on key as its two arguments.
        return key("target.line", "academy.ability_settings.target." + kind, key(on ? "target.on" : "target.off"));
    }

    @Test
    void missileModeShowsAndStoresTheAimMode() {
        ServerPlayer player = TestGame.learned("meltdowner", 5, "electron_missile");
        ExampleHost host = TestGame.host();
        // A fresh player has stored nothing, so the reply is current_default with auto.
        assertEquals(List.of(key("mode.current_default", mode("auto"))), host.line("/academy missile mode"));
        assertEquals(List.of(key("mode.changed", mode("semi"))), host.line("/academy missile mode semi"));
        assertEquals(ElectronMissileAimMode.SEMI, TestGame.data(player).getElectronMissileAimMode());
        assertEquals(List.of(key("mode.current", mode("semi"))), host.line("/academy missile mode"));
        // Repeating the current mode replies unchanged instead of changed.
        assertEquals(List.of(key("mode.unchanged", mode("semi"))), host.line("/academy missile mode semi"));
    }

    @Test
    void missileModeNotesAHeldMissileAndAnUnlearnedSkillAndRefusesOtherInput() {
        ServerPlayer player = TestGame.learned("meltdowner", 5, "electron_missile");
        TestGame.data(player).respawn();
        ExampleHost host = TestGame.host();
        // Pressing slot 0 and ticking once leaves a missile held, so the change reply gains the
        // settings.active note.
        DarkTest.key(0, true);
        TestGame.ticks(1);
        assertTrue(ElectronMissile.holding(player));
        assertEquals(List.of(key("mode.changed", mode("auto")), key("settings.active")),
                host.line("/academy missile mode auto"));
        DarkTest.key(0, false);
        TestGame.fresh();
        // After fresh, the reply falls back to the default and adds the settings.not_learned note.
        assertEquals(List.of(key("mode.current_default", mode("auto")), key("settings.not_learned")),
                host.line("/academy missile mode"));
        // An unknown mode word never reaches the command; the parser's "Incorrect argument" error
        // is returned.
        assertTrue(host.line("/academy missile mode fast").get(0).startsWith("Incorrect argument"));
        // From the server's own source, with no player, the command returns 0.
        assertEquals(0, host.server.getCommands().performPrefixedCommand(host.server.createCommandSourceStack(),
                "academy missile mode"));
    }

    @Test
    void missileTargetListsAndSwitchesKindsWithRuleAndNoneWarnings() {
        ServerPlayer player = TestGame.learned("meltdowner", 5, "electron_missile");
        ExampleHost host = TestGame.host();
        // By default only hostile targets are on.
        assertEquals(List.of(key("target.header"), line("hostile", true), line("neutral", false),
                line("friendly", false), line("player", false)), host.line("/academy missile target"));
        String players = "academy.ability_settings.target.player", hostile = "academy.ability_settings.target.hostile";
        // Turning players on adds the player_rules note.
        assertEquals(List.of(key("target.changed", players, key("target.on")), key("target.player_rules")),
                host.line("/academy missile target player on"));
        assertTrue(TestGame.data(player).electronMissileTargets(ElectronMissileTargetKind.PLAYER));
        assertEquals(List.of(key("target.changed", hostile, key("target.off"))),
                host.line("/academy missile target hostile off"));
        // With hostile and player both off, the none warning is added; repeating the off edit
        // replies unchanged but still warns.
        assertEquals(List.of(key("target.changed", players, key("target.off")), key("target.none")),
                host.line("/academy missile target player off"));
        assertEquals(List.of(key("target.unchanged", players, key("target.off")), key("target.none")),
                host.line("/academy missile target player off"));
    }

    @Test
    void dataSavedByANewerVersionIsRefusedBySettingsCommandsAndEdits() {
        TestGame.fresh();
        MinecraftServer server = TestGame.host().server;
        ServerPlayer newer = new ServerPlayer(server, server.overworld(), new GameProfile(UUID.randomUUID(), "Newer"));
        CompoundTag saved = new CompoundTag();
        // A version of Integer.MAX_VALUE is stored under the capability key before the player
        // joins, so the loaded data counts as newer.
        saved.putInt("version", Integer.MAX_VALUE);
        newer.getPersistentData().put(AbilityCapabilities.KEY, saved);
        server.getPlayerList().placeNewPlayer(newer);
        try {
            int before = newer.receivedMessages().size();
            for (String line : List.of("academy missile mode semi", "academy missile target", "academy shield mode")) {
                // Each command returns 0, and the three messages checked next are its only output.
                assertEquals(0, server.getCommands().performPrefixedCommand(newer.createCommandSourceStack(), line));
            }
            assertEquals(List.of(key("settings.read_only"), key("settings.read_only"), "academy.light_shield.mode.read_only"),
                    newer.receivedMessages().subList(before, newer.receivedMessages().size()).stream()
                            .map(Component::getString).toList());
            // The edit returns false, and the client gets exactly one snapshot with false and an
            // empty tag.
            assertEquals(List.of(new HeavenSettingsSnapshot(false, new CompoundTag())), TestGame.payloads(
                    HeavenSettingsSnapshot.class, () -> assertFalse(new HeavenSettingEdit("phen.burn.on", "off").handle(newer))));
        } finally {
            // The joined player is removed even if an assert fails.
            server.getPlayerList().remove(newer);
        }
    }
}
