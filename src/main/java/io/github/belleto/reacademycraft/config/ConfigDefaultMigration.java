package io.github.belleto.reacademycraft.config;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.slf4j.Logger;

/// Replaces a value in `academy-common.toml` that still exactly equals an older release's
/// default with the current default, saves the spec, and logs the settings that are no
/// longer used.
@EventBusSubscriber(modid = "academy")
public final class ConfigDefaultMigration {
    private static final Logger LOGGER = LogUtils.getLogger();

    private ConfigDefaultMigration() {
    }

    /// One replaced default: the value that is replaced and the one it is replaced with.
    public record Change(String key, List<Double> before, List<Double> after) {
    }

    /// Every default this release replaces. Each is applied only to the exact vector in
    /// `before`, so a differing value is never touched.
    public static List<Change> changes() {
        // The literal path is used when the config value is null.
        String key = path(AcademyConfig.STORM_WING_THRUST_OVERLOAD, "ability.storm_wing.thrust_overload_per_second");
        // Both older vectors, [3.0, 1.0] and [2.0, 0.0], become the same current default.
        return List.of(
                new Change(key, List.of(3.0, 1.0), AcademyConfig.DEFAULT_STORM_WING_THRUST_OVERLOAD),
                new Change(key, List.of(2.0, 0.0), AcademyConfig.DEFAULT_STORM_WING_THRUST_OVERLOAD)
        );
    }

    /// The paths of settings this release no longer reads. They are kept in the file.
    public static List<String> unused() {
        var out = new ArrayList<String>();
        for (String skill : List.of("vec_deviation", "vec_reflection", "light_shield", "jet_engine", "storm_wing"))
            out.add(path(AcademyConfig.TOGGLE_UPKEEP.get(skill), "ability.toggle_upkeep." + skill));
        out.add(path(AcademyConfig.STORM_WING_IDLE_CP, "ability.storm_wing.idle_cp_per_second"));
        out.add(path(AcademyConfig.STORM_WING_IDLE_OVERLOAD_RECOVERY, "ability.storm_wing.idle_overload_recovery_per_second"));
        out.add(path(AcademyConfig.IDLE_RECOVERY_SHARE, "ability.capacity.idle_recovery_share"));
        return List.copyOf(out);
    }

    /**
     * Joins the spec path, e.g. ["ability", "storm_wing", "x"] gives "ability.storm_wing.x".
     */
    static String path(@Nullable ModConfigSpec.ConfigValue<?> value, String fallback) {
        return value == null ? fallback : String.join(".", value.getPath());
    }

    /// The value that should replace `stored`, or null if `stored` is not exactly `change.before()`.
    public static @Nullable List<Double> migrated(@Nullable List<?> stored, Change change) {
        // A missing value or one of another length is left alone. For example, [3.0] against [3.0,
        // 1.0] returns null.
        if (stored == null || stored.size() != change.before().size())
            return null;
        for (int i = 0; i < stored.size(); i++)
            if (!(stored.get(i) instanceof Number n) || n.doubleValue() != change.before().get(i))
                return null;
        return change.after();
    }

    /// Rewrites a `path to value` map in place and reports the applied changes. The same
    /// replacement as [#run], without a config file.
    public static List<Change> apply(Map<String, Object> values) {
        var applied = new ArrayList<Change>();
        for (Change change : changes()) {
            Object stored = values.get(change.key());
            // A stored value that is not a list is skipped.
            List<Double> next = stored instanceof List<?> list ? migrated(list, change) : null;
            if (next == null)
                continue;
            // Replaces the entry in the caller's map, which therefore must be mutable.
            values.put(change.key(), next);
            applied.add(change);
        }
        return applied;
    }

    static void run(ModConfig config) {
        // Loading events of every other config, addon files included, are ignored.
        if (config.getSpec() != AcademyConfig.SPEC)
            return;
        var applied = new ArrayList<Change>();
        List<Change> changes = changes();
        // bound() must stay index-aligned with changes(). Adding a change means adding its config
        // value at the same index.
        List<ModConfigSpec.ConfigValue<List<? extends Double>>> values = bound();
        for (int i = 0; i < changes.size(); i++) {
            Change change = changes.get(i);
            // Changes are checked in turn against the current value, so each one sees any
            // replacement an earlier change made.
            List<Double> next = migrated(values.get(i).get(), change);
            if (next != null) {
                values.get(i).set(next);
                applied.add(change);
            }
        }
        if (!applied.isEmpty()) {
            // Write the replaced values back to the file.
            try {
                // If saving fails, the running values stay replaced but the file keeps the old
                // ones.
                AcademyConfig.SPEC.save();
            } catch (RuntimeException e) {
                LOGGER.warn("ACADEMY_CONFIG_DEFAULTS_152: could not save {}: {}", config.getFileName(), e.toString());
            }
        }

        for (Change change : applied)
            LOGGER.info("ACADEMY_CONFIG_DEFAULTS_152: {} still had the 1.5.1 default {}; replaced with the 1.5.2 default {} (1.5.1の既定値だったので1.5.2の既定値へ置き換えた)",
                    change.key(), change.before(), change.after());

        // Reported once per run of the game.
        if (!unusedLogged) {
            unusedLogged = true;
            LOGGER.info("ACADEMY_CONFIG_DEFAULTS_152: no longer used since 1.5.2 and kept as they are (1.5.2から使わない項目。消さずに残す): {}", unused());
        }
    }

    /**
     * Only ever set to true, so reloads do not repeat the list.
     */
    private static boolean unusedLogged;

    /// The config values the entries of [#changes] apply to, index by index.
    private static List<ModConfigSpec.ConfigValue<List<? extends Double>>> bound() {
        return List.of(AcademyConfig.STORM_WING_THRUST_OVERLOAD, AcademyConfig.STORM_WING_THRUST_OVERLOAD);
    }

    @SubscribeEvent
    public static void configDefaultsOnLoading(ModConfigEvent.Loading event) {
        run(event.getConfig());
    }

    @SubscribeEvent
    public static void configDefaultsOnReloading(ModConfigEvent.Reloading event) {
        run(event.getConfig());
    }
}
