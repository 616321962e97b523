package io.github.belleto.reacademycraft.config;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

import org.slf4j.Logger;

/// Handles the move to the `[ability.capacity]` settings.
///
/// The config is not migrated automatically. Before the new capacity settings are added,
/// `academy-common.toml` is copied unchanged to [#BACKUP], and at server start a warning is
/// logged for each retired setting whose value differs from its 1.0.0 default, naming the key
/// that replaces it.
@EventBusSubscriber(modid = "academy")
public final class CapacityConfigMigration {
    /// The name of the backup written beside `academy-common.toml`.
    public static final String BACKUP = "academy-common.toml.before-capacity-v2.bak";

    /// A line whose presence means the file already has the new capacity section.
    static final String NEW_SECTION = "[ability.capacity]";

    private static final Logger LOGGER = LogUtils.getLogger();

    private CapacityConfigMigration() {
    }

    /// Copy `academy-common.toml` to [#BACKUP] beside it, unless it is missing, larger than 1 MiB,
    /// already has [#NEW_SECTION], or a backup exists. Returns the backup path, or null when nothing
    /// was backed up.
    public static Path backUpBeforeLoad(Path configDir) {
        Path file = configDir.resolve("academy-common.toml");
        try {
            // 1 << 20 is 1,048,576 bytes. Larger files are skipped instead of being read whole.
            if (!Files.isRegularFile(file) || Files.size(file) > 1 << 20)
                return null;
            // A plain text search, so the header matches anywhere in the file, comments included.
            if (Files.readString(file, StandardCharsets.UTF_8).contains(NEW_SECTION))
                // Already has the capacity section: nothing to preserve.
                return null;
            Path backup = configDir.resolve(BACKUP);
            if (Files.exists(backup))
                // The first backup is kept.
                return null;
            // Without REPLACE_EXISTING, a backup appearing after the check makes the copy throw.
            // That case is logged below and returns null.
            Files.copy(file, backup, StandardCopyOption.COPY_ATTRIBUTES);
            LOGGER.info("ACADEMY_CAPACITY_CONFIG_BACKUP: {} copied to {} before the new capacity settings are added",
                    file, backup);
            return backup;
        } catch (IOException | RuntimeException e) {
            LOGGER.warn("ACADEMY_CAPACITY_CONFIG_BACKUP: could not back up {}: {}", file, e.toString());
            return null;
        }
    }

    /// The retired settings whose running value differs from the 1.0.0 default, each as
    /// `old key -> new key`. Empty while the config is not loaded.
    public static List<String> customisedRetired() {
        var out = new ArrayList<String>();
        // Before the config loads, the getters cannot be compared, so nothing is reported.
        if (!AcademyConfig.loaded())
            return out;
        if (!same(AcademyConfig.INIT_CP.get(), AcademyConfig.LEGACY_INIT_CP))
            out.add("ability.data.init_cp -> ability.capacity.base_cp");
        if (!same(AcademyConfig.ADD_CP.get(), AcademyConfig.LEGACY_ADD_CP))
            out.add("ability.data.add_cp -> ability.capacity.growth_cp");
        // 15 and 32 are the values compared as the retired 1.0.0 defaults.
        if (AcademyConfig.CP_RECOVER_COOLDOWN.get() != 15)
            out.add("ability.data.cp_recover_cooldown -> ability.capacity.cp_recover_wait_by_course");
        if (AcademyConfig.OVERLOAD_RECOVER_COOLDOWN.get() != 32)
            out.add("ability.data.overload_recover_cooldown -> ability.capacity.overload_recover_wait_by_course");

        // A missing storm_wing entry is not reported.
        var wing = AcademyConfig.TOGGLE_UPKEEP.get("storm_wing");
        if (wing != null && wing.get() != 40.0)
            out.add("ability.toggle_upkeep.storm_wing -> ability.storm_wing.*");
        return out;
    }

    /**
     * Lists of different lengths differ. Otherwise elements compare as Double.equals, so NaN
     * matches NaN but 0.0 does not match -0.0.
     */
    private static boolean same(List<? extends Double> actual, List<Double> defaults) {
        if (actual.size() != defaults.size())
            return false;
        for (int i = 0; i < actual.size(); i++)
            if (!Objects.equals(actual.get(i).doubleValue(), defaults.get(i)))
                return false;
        return true;
    }

    @SubscribeEvent
    public static void capacityConfigOnServerStart(ServerAboutToStartEvent event) {
        // The summary line carries only the count; each key then gets its own warning.
        List<String> retired = customisedRetired();
        LOGGER.info("ACADEMY_CAPACITY_CONFIG: base_cp={} growth_cp={} recover_per_level={} recover_per_course={} cp_wait={} overload_wait={} customisedRetired={}",
                AcademyConfig.BASE_CP.get(), AcademyConfig.GROWTH_CP.get(), AcademyConfig.CP_RECOVER_PER_LEVEL.get(),
                AcademyConfig.CP_RECOVER_PER_COURSE.get(), AcademyConfig.CP_RECOVER_WAIT_BY_COURSE.get(),
                AcademyConfig.OVERLOAD_RECOVER_WAIT_BY_COURSE.get(), retired.size());
        for (String key : retired)
            LOGGER.warn("ACADEMY_CAPACITY_CONFIG: {} was changed from its 1.0.0 default but is no longer used; set the new key instead", key);
    }
}
