package io.github.belleto.reacademycraft.config;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.api.SkillDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.neoforged.fml.ModList;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Per-skill config for addon skills, built from the registered skills that are not Academy's own. Each
 * skill gets six fields: enabled, damage_scale, cp_consume_speed, overload_consume_speed, exp_incr_speed
 * and destroy_blocks.
 *
 * <p>One startup config file is registered per addon namespace, named {@code academy-addon-<namespace>.toml}.
 * The values take effect after a restart.
 */
public final class AddonSkillConfig {
    private AddonSkillConfig() {
    }

    /**
     * Specs and files are keyed by namespace and values by full skill location. Linked maps keep
     * registry order.
     */
    private static final Map<String, ModConfigSpec> SPECS = new LinkedHashMap<>();
    private static final Map<Identifier, AcademyConfig.SkillValues> VALUES = new LinkedHashMap<>();
    private static final Map<String, ModConfig> FILES = new LinkedHashMap<>();

    /** The separate config file of an addon namespace. */
    public static String fileName(String namespace) {
        return "academy-addon-" + namespace + ".toml";
    }

    /**
     * Builds one config file per addon namespace from the registered skills. Does nothing once any
     * addon spec has been built.
     */
    public static synchronized void register(AbilityRegistry registry) {
        // A second call does nothing, even if more skills were registered since. With no addon
        // skills SPECS stays empty, so each call rebuilds.
        if (!SPECS.isEmpty())
            return;
        var byNamespace = new LinkedHashMap<String, List<Identifier>>();
        // Academy's own skills are skipped. The rest are grouped by namespace in registry order.
        for (var skill : registry.skills())
            if (!skill.id().isAcademy())
                byNamespace.computeIfAbsent(skill.id().namespace(), n -> new ArrayList<>())
                        .add(RegistryViews.location(skill.id()));
        for (var entry : byNamespace.entrySet()) {
            ModConfigSpec.Builder builder = new ModConfigSpec.Builder();
            builder.comment("Re:AcademyCraft settings of the skills of " + entry.getKey() + " (experimental API).")
                    .push("skill");
            for (var skill : entry.getValue()) {
                // The path is pushed as a single list element, so a path containing dots stays one
                // table name instead of nesting.
                builder.push(List.of(skill.getPath()));

                // All six values restart the game on change and default to true or 1.0. The
                // numeric ones are limited to 0.0 through 100.0.
                VALUES.put(skill, new AcademyConfig.SkillValues(
                        builder.gameRestart().comment("Whether the skill can be learned and used.").define("enabled", true),
                        builder.gameRestart().comment("A scale of this skill's damage to entities.").defineInRange("damage_scale", 1.0, 0.0, 100.0),
                        builder.gameRestart().comment("How fast this skill consumes CP.").defineInRange("cp_consume_speed", 1.0, 0.0, 100.0),
                        builder.gameRestart().comment("How fast this skill overloads.").defineInRange("overload_consume_speed", 1.0, 0.0, 100.0),
                        builder.gameRestart().comment("How fast this skill's experience increases.").defineInRange("exp_incr_speed", 1.0, 0.0, 100.0),
                        builder.gameRestart().comment("Whether this skill may break blocks.").define("destroy_blocks", true)
                ));
                // Each pop closes the matching push. An unbalanced pair would nest the next
                // skill's table inside this one.
                builder.pop();
            }
            builder.pop();

            ModConfigSpec spec = builder.build();
            SPECS.put(entry.getKey(), spec);
            // Registered as a STARTUP config under the "academy" container; it throws if that mod
            // is absent.
            FILES.put(entry.getKey(), ConfigTracker.INSTANCE.registerConfig(ModConfig.Type.STARTUP, spec,
                    ModList.get().getModContainerById("academy").orElseThrow(), fileName(entry.getKey())));
        }
    }

    /** The values of {@code skill}, or null before the spec is loaded or for a skill that is not registered. */
    @Nullable
    public static AcademyConfig.SkillValues values(@Nullable Identifier skill) {
        if (skill == null)
            return null;
        ModConfigSpec spec = SPECS.get(skill.getNamespace());
        // Until the namespace's spec has loaded, this returns null rather than unloaded values.
        return spec != null && spec.isLoaded() ? VALUES.get(skill) : null;
    }

    /** The namespaces of the addon config files that were built. */
    public static synchronized List<String> namespaces() {
        // Returns a snapshot, so later registration does not change a list already handed out.
        return List.copyOf(SPECS.keySet());
    }

    /** The spec of {@code namespace}; null if the namespace registers no addon skill. */
    public static @Nullable ModConfigSpec spec(String namespace) {
        return SPECS.get(namespace);
    }

    /** The config file of {@code namespace}, or null before {@link #register}. */
    public static @Nullable ModConfig file(String namespace) {
        return FILES.get(namespace);
    }
}
