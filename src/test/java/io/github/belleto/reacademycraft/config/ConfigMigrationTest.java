/*
 * Tests config migration in three ways. The common config is backed up once, before the capacity
 * section is added. A warning is logged at server start when a retired key was changed from its
 * old default. An old storm wing thrust default is replaced on reload, while a user's own value is
 * kept. Tests that touch the real config file or config values restore them in finally.
 */
package io.github.belleto.reacademycraft.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import org.junit.jupiter.api.Test;

class ConfigMigrationTest {
    /**
     * Key prefix used to find and rewrite the thrust line in the saved TOML.
     */
    private static final String THRUST = "thrust_overload_per_second = ";

    @Test
    void capacityBackupIsTakenOnceBeforeTheNewSection() throws Exception {
        Path dir = Files.createTempDirectory("academy-config");
        Path file = dir.resolve("academy-common.toml");
        // With no config file yet, nothing is backed up and null is returned.
        assertNull(CapacityConfigMigration.backUpBeforeLoad(dir));
        Files.writeString(file, "[ability.data]\n\tcp_recover_cooldown = 20\n");
        // A file that has only the old data section is copied to BACKUP.
        Path backup = CapacityConfigMigration.backUpBeforeLoad(dir);
        assertEquals(dir.resolve(CapacityConfigMigration.BACKUP), backup);
        Files.writeString(file, "[ability.data]\n\tcp_recover_cooldown = 30\n");
        // With a backup already present, a later change is not copied, so the backup keeps the
        // first content with cooldown 20.
        assertNull(CapacityConfigMigration.backUpBeforeLoad(dir));
        assertEquals("[ability.data]\n\tcp_recover_cooldown = 20\n", Files.readString(backup));
        // A file that already has the capacity section needs no backup.
        Files.delete(backup);
        Files.writeString(file, "[ability.capacity]\n");
        assertNull(CapacityConfigMigration.backUpBeforeLoad(dir));
    }

    @Test
    void serverStartWarnsOfChangedRetiredKeys() {
        TestGame.host();
        // Unchanged values mean no retired key is reported.
        assertEquals(List.of(), CapacityConfigMigration.customisedRetired());
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // A changed cooldown gives the start event something to warn about; it is put back to 15
        // in finally.
        AcademyConfig.CP_RECOVER_COOLDOWN.set(20);
        try {
            // System.err is swapped to capture the warning and swapped back in finally.
            System.setErr(new PrintStream(log, true));
            NeoForge.EVENT_BUS.post(new ServerAboutToStartEvent(TestGame.host().server));
        } finally {
            System.setErr(err);
            AcademyConfig.CP_RECOVER_COOLDOWN.set(15);
        }
        assertTrue(log.toString().contains("ability.data.cp_recover_cooldown -> ability.capacity.cp_recover_wait_by_course"
                + " was changed from its 1.0.0 default"), log::toString);
    }

    @Test
    void oldStormWingDefaultIsReplacedOnReload() throws Exception {
        TestGame.host();
        Path file = FMLPaths.CONFIGDIR.get().resolve("academy-common.toml");
        String saved = Files.readString(file);
        // The current default as written in the file.
        String line = THRUST + "[1.5, 0.5]";
        assertTrue(saved.contains(line));
        try {
            // Writing the old default [3.0, 1.0] and reloading restores [1.5, 0.5], both in memory
            // and in the file.
            Files.writeString(file, saved.replace(line, THRUST + "[3.0, 1.0]"));
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON);
            assertEquals(List.of(1.5, 0.5), AcademyConfig.STORM_WING_THRUST_OVERLOAD.get());
            assertTrue(Files.readString(file).contains(line));
            // A value of the user's own stays.
            Files.writeString(file, saved.replace(line, THRUST + "[4.0, 2.0]"));
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON);
            assertEquals(List.of(4.0, 2.0), AcademyConfig.STORM_WING_THRUST_OVERLOAD.get());
        } finally {
            // Puts the original file back and reloads it.
            Files.writeString(file, saved);
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.COMMON);
        }
        String key = "ability.storm_wing.thrust_overload_per_second";
        // The map migration works on dotted keys. List.of(2, 0) is taken as an old default,
        // replaced, and reported as one change.
        Map<String, Object> values = new HashMap<>(Map.of(key, List.of(2, 0)));
        assertEquals(1, ConfigDefaultMigration.apply(values).size());
        assertEquals(List.of(1.5, 0.5), values.get(key));
        // A one-element list is left alone, and no change is reported.
        values.put(key, List.of(3.0));
        assertEquals(List.of(), ConfigDefaultMigration.apply(values));
    }
}
