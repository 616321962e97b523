/*
 * Builds a single ModConfigSpec in the static initializer, which sets every value handle as the
 * builder walks the sections, and then offers typed getters. Every read goes through get.
 * Per-skill getters turn an id into a SkillValues table, from SKILLS for the academy namespace and
 * from AddonSkillConfig otherwise, and give neutral answers (enabled, scale 1.0) when no table
 * exists. The level and course getters index into the configured lists, giving NaN or clamping
 * when the index is out of range.
 */
package io.github.belleto.reacademycraft.config;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.api.SkillDefinition;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common config, {@code academy-common.toml}: combat rules, the per-level capacity tables, toggle
 * upkeep, Storm Wing costs and one table per built-in skill. Add-on skills keep their tables in their own
 * files ({@link AddonSkillConfig}); the per-skill getters read those for other namespaces. Before the file
 * is loaded every getter answers with the defaults.
 */
public final class AcademyConfig {
    /** The 1.0.0 defaults of the retired {@code ability.data.init_cp} / {@code add_cp}, levels 0..5. */
    public static final List<Double> LEGACY_INIT_CP = List.of(100.0, 800.0, 1600.0, 2800.0, 4400.0, 6400.0);
    /**
     * These serve as defaults for both the retired data keys and the current capacity keys, so an
     * untouched file gives the same CP through either.
     */
    public static final List<Double> LEGACY_ADD_CP = List.of(0.0, 400.0, 800.0, 1200.0, 1800.0, 2600.0);
    /** Recovery waits in ticks by top course (0 = no course, 1..3 = course tier); index 0 keeps the retired 15 / 32. */
    public static final List<Integer> DEFAULT_CP_RECOVER_WAIT = List.of(15, 12, 9, 6);
    public static final List<Integer> DEFAULT_OVERLOAD_RECOVER_WAIT = List.of(32, 26, 20, 14);
    /** Storm Wing thrust overload per second at proficiency 0 and 1; replaces the 1.5.1 and older defaults. */
    public static final List<Double> DEFAULT_STORM_WING_THRUST_OVERLOAD = List.of(1.5, 0.5);

    public static final ModConfigSpec.BooleanValue ATTACK_PLAYERS;
    public static final ModConfigSpec.DoubleValue DAMAGE_SCALE;

    /**
     * Handles under [ability.data]. None of the getters here reads INIT_CP, ADD_CP or the two
     * cooldowns; they are defined so files that hold them still parse.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> INIT_CP;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> ADD_CP;
    public static final ModConfigSpec.IntValue CP_RECOVER_COOLDOWN;
    public static final ModConfigSpec.IntValue OVERLOAD_RECOVER_COOLDOWN;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> INIT_OVERLOAD;

    public static final ModConfigSpec.ConfigValue<List<? extends Double>> BASE_CP;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> GROWTH_CP;
    public static final ModConfigSpec.ConfigValue<List<? extends Double>> CP_RECOVER_PER_LEVEL;
    public static final ModConfigSpec.DoubleValue CP_RECOVER_PER_COURSE;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> CP_RECOVER_WAIT_BY_COURSE;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> OVERLOAD_RECOVER_WAIT_BY_COURSE;
    public static final ModConfigSpec.DoubleValue IDLE_RECOVERY_SHARE;

    /** Per-tick CP upkeep of toggles by skill path. */
    public static final Map<String, ModConfigSpec.DoubleValue> TOGGLE_UPKEEP = new LinkedHashMap<>();

    public static final ModConfigSpec.ConfigValue<List<? extends Double>> STORM_WING_THRUST_OVERLOAD;
    public static final ModConfigSpec.DoubleValue STORM_WING_IDLE_CP;
    public static final ModConfigSpec.DoubleValue STORM_WING_IDLE_OVERLOAD_RECOVERY;

    /** Paths of the built-in skills, in registry order; each has a {@code [skill.<path>]} table. */
    public static final List<String> SKILL_NAMES;
    /**
     * Built-in tables keyed by skill path, filled in the static block in registry order.
     */
    private static final Map<String, SkillValues> SKILLS = new LinkedHashMap<>();

    public static final ModConfigSpec SPEC;

    /** The six values every skill table holds (also used by add-on files). */
    public record SkillValues(ModConfigSpec.BooleanValue enabled, ModConfigSpec.DoubleValue damageScale,
                              ModConfigSpec.DoubleValue cpConsumeSpeed, ModConfigSpec.DoubleValue overloadConsumeSpeed,
                              ModConfigSpec.DoubleValue expIncrSpeed, ModConfigSpec.BooleanValue destroyBlocks) {
    }

    static {
        // Each push opens a TOML table and each pop closes it. They must pair up, or later keys
        // land in the wrong table.
        ModConfigSpec.Builder b = new ModConfigSpec.Builder();
        b.push("ability");
        ATTACK_PLAYERS = b.comment("Whether skills may hurt other players (PvP must also be on).").define("attack_players", true);
        DAMAGE_SCALE = b.comment("A scale of all skill damage to entities.").defineInRange("damage_scale", 1.0, 0.0, 100.0);

        b.push("data");
        // The amount validator rejects any entry that is not a Double, is infinite or NaN, or is
        // negative.
        INIT_CP = b.comment("Retired: use ability.capacity.base_cp.").defineList("init_cp", LEGACY_INIT_CP, AcademyConfig::amount);
        ADD_CP = b.comment("Retired: use ability.capacity.growth_cp.").defineList("add_cp", LEGACY_ADD_CP, AcademyConfig::amount);
        CP_RECOVER_COOLDOWN = b.comment("Retired: use ability.capacity.cp_recover_wait_by_course.")
                .defineInRange("cp_recover_cooldown", 15, 0, 72000);
        OVERLOAD_RECOVER_COOLDOWN = b.comment("Retired: use ability.capacity.overload_recover_wait_by_course.")
                .defineInRange("overload_recover_cooldown", 32, 0, 72000);
        // The one key of [ability.data] still read by a getter here, through initOverload.
        INIT_OVERLOAD = b.comment("Max overload by level 0..5.")
                .defineList("init_overload", List.of(50.0, 100.0, 150.0, 220.0, 300.0, 400.0), AcademyConfig::amount);
        b.pop();

        b.push("capacity");
        BASE_CP = b.comment("Max CP on reaching each level 0..5.").defineList("base_cp", LEGACY_INIT_CP, AcademyConfig::amount);
        GROWTH_CP = b.comment("Max CP that use can add at each level 0..5.").defineList("growth_cp", LEGACY_ADD_CP, AcademyConfig::amount);
        CP_RECOVER_PER_LEVEL = b.comment("CP recovered per second at each level 0..5.")
                .defineList("cp_recover_per_level", List.of(10.0, 40.0, 60.0, 80.0, 100.0, 120.0), AcademyConfig::amount);
        CP_RECOVER_PER_COURSE = b.comment("Extra CP recovered per second for each learned course.")
                .defineInRange("cp_recover_per_course", 50.0, 0.0, 100000.0);
        CP_RECOVER_WAIT_BY_COURSE = b.comment("Ticks before CP recovers after use, by top course (none, 1, 2, 3).")
                .defineList("cp_recover_wait_by_course", DEFAULT_CP_RECOVER_WAIT, AcademyConfig::ticks);
        OVERLOAD_RECOVER_WAIT_BY_COURSE = b.comment("Ticks before overload recovers after use, by top course (none, 1, 2, 3).")
                .defineList("overload_recover_wait_by_course", DEFAULT_OVERLOAD_RECOVER_WAIT, AcademyConfig::ticks);
        IDLE_RECOVERY_SHARE = b.comment("No longer used since 1.5.2.").defineInRange("idle_recovery_share", 0.5, 0.0, 1.0);
        b.pop();

        // A comment given before push attaches to the toggle_upkeep table itself.
        b.comment("CP paid per tick while a toggle runs.").push("toggle_upkeep");
        // Only dark_matter_ray still reads its entry; the others are kept so existing files keep them.
        upkeep(b, "dark_matter_ray", 1.0);
        upkeep(b, "vec_deviation", 13.0);
        upkeep(b, "vec_reflection", 18.0);
        upkeep(b, "light_shield", 12.0);
        upkeep(b, "jet_engine", 10.0);
        upkeep(b, "storm_wing", 40.0);
        b.pop();

        b.push("storm_wing");
        STORM_WING_THRUST_OVERLOAD = b.comment("Overload per second of thrust, at proficiency 0 and at 1.")
                .defineList("thrust_overload_per_second", DEFAULT_STORM_WING_THRUST_OVERLOAD, AcademyConfig::amount);
        STORM_WING_IDLE_CP = b.comment("No longer used since 1.5.2.").defineInRange("idle_cp_per_second", 10.0, 0.0, 100000.0);
        STORM_WING_IDLE_OVERLOAD_RECOVERY = b.comment("No longer used since 1.5.2.")
                .defineInRange("idle_overload_recovery_per_second", 2.0, 0.0, 100000.0);
        b.pop();
        // Closes [ability]; [skill] below is a top-level table.
        b.pop();

        // Built-ins register with the registry itself, so every academy skill is known here.
        var names = new ArrayList<String>();
        b.push("skill");
        for (SkillDefinition skill : AbilityRegistry.INSTANCE.skills()) {
            // Add-on skills are skipped here, since AddonSkillConfig builds their tables.
            if (!skill.id().isAcademy()) continue;
            names.add(skill.id().path());
            // push takes a one-element list, so the path stays a single key even if it holds dots.
            b.push(List.of(skill.id().path()));
            SKILLS.put(skill.id().path(), new SkillValues(
                    b.comment("Whether the skill can be learned and used.").define("enabled", true),
                    b.comment("A scale of this skill's damage to entities.").defineInRange("damage_scale", 1.0, 0.0, 100.0),
                    b.comment("How fast this skill consumes CP.").defineInRange("cp_consume_speed", 1.0, 0.0, 100.0),
                    b.comment("How fast this skill overloads.").defineInRange("overload_consume_speed", 1.0, 0.0, 100.0),
                    b.comment("How fast this skill's experience increases.").defineInRange("exp_incr_speed", 1.0, 0.0, 100.0),
                    b.comment("Whether this skill may break blocks.").define("destroy_blocks", true)));
            b.pop();
        }
        b.pop();
        // SKILL_NAMES is a fixed copy taken after the loop, in registry order.
        SKILL_NAMES = List.copyOf(names);
        // build comes after every define, since a handle defined afterwards would not be part of
        // SPEC.
        SPEC = b.build();
    }

    private AcademyConfig() {
    }

    private static void upkeep(ModConfigSpec.Builder b, String skill, double perTick) {
        // Entries keep definition order, and each one is limited to 0..100000 CP per tick.
        TOGGLE_UPKEEP.put(skill, b.defineInRange(skill, perTick, 0.0, 100000.0));
    }

    /** Elements must be Double (the callers read doubles), finite and not negative. */
    private static boolean amount(Object o) {
        // The pattern match lets only Double through; e.g. an entry written as 800, without a
        // decimal point, is not a Double and fails.
        return o instanceof Double d && Double.isFinite(d) && d >= 0;
    }

    private static boolean ticks(Object o) {
        // Wait lists accept only Integer entries of 0 or more.
        return o instanceof Integer i && i >= 0;
    }

    /** Whether the file has been read; until then {@link #get} gives defaults. */
    public static boolean loaded() {
        return SPEC.isLoaded();
    }

    private static <T> T get(ModConfigSpec.ConfigValue<T> value) {
        // Every getter below reads through here, so none of them reads a value from an unloaded
        // spec.
        return loaded() ? value.get() : value.getDefault();
    }

    /** A built-in's table, or an add-on's once its file has loaded; null otherwise. */
    @Nullable
    private static SkillValues values(Identifier skill) {
        // The namespace picks the source: academy looks up SKILLS by path, and any other namespace
        // asks AddonSkillConfig. An academy path with no entry in SKILLS gives null.
        return AbilityRegistry.ACADEMY.equals(skill.getNamespace()) ? SKILLS.get(skill.getPath())
                : AddonSkillConfig.values(skill);
    }

    public static boolean skillEnabled(Identifier skill) {
        SkillValues v = values(skill);
        // No table means the skill is enabled; otherwise its enabled value decides.
        return v == null || get(v.enabled());
    }

    public static double skillDamageScale(Identifier skill) {
        SkillValues v = values(skill);
        // Without a table the scale is a neutral 1.0, as with the CP, overload and experience
        // speeds below.
        return v == null ? 1.0 : get(v.damageScale());
    }

    public static double skillCpSpeed(Identifier skill) {
        SkillValues v = values(skill);
        return v == null ? 1.0 : get(v.cpConsumeSpeed());
    }

    public static double skillOverloadSpeed(Identifier skill) {
        SkillValues v = values(skill);
        return v == null ? 1.0 : get(v.overloadConsumeSpeed());
    }

    /** The skill's own switch; the level and player rules are the callers'. */
    public static boolean canDestroy(ServerLevel level, Identifier skill) {
        SkillValues v = values(skill);
        // No table means the skill may break blocks.
        return v == null || get(v.destroyBlocks());
    }

    /** The skill's switch, then whether the player may build there (adventure mode, spawn protection). */
    public static boolean canDestroy(ServerPlayer player, BlockPos pos, Identifier skill) {
        // Short-circuits in order: the skill's switch, then the player's build permission, then
        // the level's interaction check at pos.
        return canDestroy(player.level(), skill) && player.mayBuild() && player.level().mayInteract(player, pos);
    }

    /** Per-tick CP upkeep of a toggle; 0 for a skill without an entry. */
    public static float toggleUpkeep(Identifier skill) {
        // Only academy-namespace skills can have an upkeep; any other namespace gives 0.
        ModConfigSpec.DoubleValue v = AbilityRegistry.ACADEMY.equals(skill.getNamespace())
                ? TOGGLE_UPKEEP.get(skill.getPath()) : null;
        return v == null ? 0F : get(v).floatValue();
    }

    /** Max CP at a level; NaN when the configured list has no entry for it. */
    public static float initCp(int level) {
        return at(get(BASE_CP), level);
    }

    /** Max overload at a level; NaN when the configured list has no entry for it. */
    public static float initOverload(int level) {
        return at(get(INIT_OVERLOAD), level);
    }

    private static float at(List<? extends Double> values, int level) {
        // A negative level or one past the end of the list gives NaN; e.g. level 6 against six
        // entries.
        return level >= 0 && level < values.size() ? values.get(level).floatValue() : Float.NaN;
    }

    // Read by PlayerAbilityData.

    public static double skillExpSpeed(Identifier skill) {
        SkillValues v = values(skill);
        return v == null ? 1.0 : get(v.expIncrSpeed());
    }

    /** Max CP that use can add at a level; NaN when the configured list has no entry for it. */
    public static float growthCp(int level) {
        return at(get(GROWTH_CP), level);
    }

    /** CP recovered per second at a level; NaN when the configured list has no entry for it. */
    public static float cpRecoverPerLevel(int level) {
        return at(get(CP_RECOVER_PER_LEVEL), level);
    }

    public static float cpRecoverPerCourse() {
        return get(CP_RECOVER_PER_COURSE).floatValue();
    }

    /** Ticks CP recovery waits after use, by top course; the last entry serves higher courses. */
    public static int cpRecoverWait(int course) {
        return byCourse(get(CP_RECOVER_WAIT_BY_COURSE), course);
    }

    /** Ticks overload recovery waits after use, by top course. */
    public static int overloadRecoverWait(int course) {
        return byCourse(get(OVERLOAD_RECOVER_WAIT_BY_COURSE), course);
    }

    private static int byCourse(List<? extends Integer> waits, int course) {
        // The course is clamped into the list. With the four CP defaults, course -1 reads index 0
        // (15 ticks) and course 5 reads index 3 (6 ticks). An empty list gives 0.
        return waits.isEmpty() ? 0 : waits.get(Math.max(0, Math.min(course, waits.size() - 1)));
    }
}
