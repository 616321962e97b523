/*
 * Builds the ordered rows of an ability settings screen and decides which of them a player sees.
 * sections assembles a fixed sequence of sections: common CP options, safety order, per-category
 * passive toggles, Dark Matter and per-skill settings, and vector analysis. Each section is a head
 * row plus item rows. rows filters the items through visible using the selected category and a
 * learned-skill test, drops sections with nothing left, puts GAP rows between the remaining ones
 * and ends with a STATUS row. The PlayerAbilityData overloads feed the player's ability and
 * learned check into that path.
 */
package io.github.belleto.reacademycraft.skill;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;

public final class AbilitySettingsVisibility {
    /**
     * Used by rows as the only content row when no section has a visible item.
     */
    public static final String NOTHING = "academy.ability_settings.nothing";
    public static final String BEETLE_FOLLOW_NOTE = "academy.ability_settings.beetle.follow.note";
    public static final String BEETLE_TARGETS_NOTE = "academy.ability_settings.beetle.targets";
    public static final String ANALYSIS_NOTE = "academy.ability_settings.analysis.note";
    public static final String ANALYSIS_HINT = "academy.ability_settings.analysis.hint";
    public static final String ANALYSIS_EMPTY = "academy.ability_settings.analysis.empty";
    public static final String PASSIVE_HEAD = "academy.ability_settings.passive";
    public static final String PASSIVE_NOTE = "academy.ability_settings.passive.note";
    public static final String KEY_HINT_PASSIVE = "academy.ability_settings.passive.key_hint";
    public static final String PASSIVE_FLASHING_NOTE = "academy.ability_settings.passive.flashing.note";
    public static final String REFLECTION_DIRECTION = "academy.ability_settings.reflection.direction";
    public static final String REFLECTION_DIRECTION_NOTE = "academy.ability_settings.reflection.direction.note";
    public static final String REFLECTION_PVP = "academy.ability_settings.reflection.pvp";
    public static final String REFLECTION_PVP_NOTE = "academy.ability_settings.reflection.pvp.note";

    public static final String FORM_RESERVE = "academy.ability_settings.form_reserve";
    public static final String FORM_RESERVE_NOTE = "academy.ability_settings.form_reserve.note";
    public static final String FORM_RESERVE_NOTE2 = "academy.ability_settings.form_reserve.note2";
    public static final String SAFETY_ORDER = "academy.ability_settings.safety_order";
    public static final String SAFETY_ORDER_NOTE = "academy.ability_settings.safety_order.note";
    public static final String SAFETY_ORDER_NOTE2 = "academy.ability_settings.safety_order.note2";
    public static final String SAFETY_ORDER_PRESET = "academy.ability_settings.safety_order.preset";
    public static final String SAFETY_ORDER_FORM = "academy.ability_settings.safety_order.form";
    public static final String SAFETY_ORDER_EMPTY = "academy.ability_settings.safety_order.empty";

    public static final String WING_GLOW_SHADER_NOTE = "academy.ability_settings.wing_glow.shader_note";

    public enum Kind {
        HEAD, MODE, TARGET, NOTE, GAP, STATUS, SAFETY_PERCENT, CP_DISPLAY, CP_IDLE_SHOW, CP_IDLE, CP_IDLE_CUSTOM,
        BEETLE_CHOICE, BEETLE_FOLLOW, BEETLE_RECALL, HEAVEN_OPEN, WING_GLOW, ANALYSIS_MODE, ANALYSIS,
        PASSIVE, KEY_HINT_PASSIVE, FORM_RESERVE,
        SAFETY_PRESET, SAFETY_FORM, SAFETY_ORDER
    }

    /**
     * setting is the setting id the row edits, or null. A non-null category limits the row to that
     * selected category, and a non-null skill also requires that skill to be learned. text is
     * usually a translation key, but SAFETY_ORDER rows hold a decimal index, ANALYSIS rows hold a
     * caller-supplied key, and GAP and STATUS rows hold an empty string.
     */
    public record Row(Kind kind, @Nullable Identifier setting, @Nullable Identifier category, @Nullable Identifier skill, String text) {
    }

    /**
     * The head row is never passed through visible; rows adds it only when at least one item
     * survives filtering.
     */
    private record Section(Row head, List<Row> items) {
    }

    private AbilitySettingsVisibility() {
    }

    /**
     * Dark Matter skills are checked first so they map to DarkMatter.CATEGORY without a catalog
     * lookup. An unknown skill yields null, and a skill row with a null category is then gated
     * only by the learned test.
     */
    public static @Nullable Identifier categoryOf(Identifier skill) {
        if (DarkMatter.owns(skill)) return DarkMatter.CATEGORY;
        var def = SkillCatalog.find(skill);
        return def == null ? null : def.category();
    }

    /**
     * With no category and no skill, such a row is visible under any non-null selected category.
     */
    private static Row common(Kind kind, @Nullable Identifier setting, String text) {
        return new Row(kind, setting, null, null, text);
    }

    /**
     * Tags the row with the skill's category, so it shows only under that category and only once
     * the skill is learned.
     */
    private static Row skill(Kind kind, @Nullable Identifier setting, Identifier skill, String text) {
        return new Row(kind, setting, categoryOf(skill), skill, text);
    }

    /**
     * Rebuilt on every rows call; analysisKeys and orderCount are the only inputs that change its
     * shape.
     */
    private static List<Section> sections(List<String> analysisKeys, int orderCount) {
        var out = new ArrayList<Section>();
        // The common section mixes category-free rows with form reserve rows tagged with
        // DarkMatter.CATEGORY, which appear only when that category is selected.
        out.add(new Section(common(Kind.HEAD, null, "academy.ability_settings.common"), List.of(
                common(Kind.TARGET, AbilitySettings.CP_SAFETY, "academy.ability_settings.cp_safety"),
                common(Kind.SAFETY_PERCENT, AbilitySettings.CP_SAFETY_PERCENT, "academy.ability_settings.cp_safety_percent"),
                new Row(Kind.FORM_RESERVE, AbilitySettings.FORM_RESERVE, DarkMatter.CATEGORY, null, "academy.ability_settings.form_reserve"),
                new Row(Kind.NOTE, null, DarkMatter.CATEGORY, null, "academy.ability_settings.form_reserve.note"),
                new Row(Kind.NOTE, null, DarkMatter.CATEGORY, null, "academy.ability_settings.form_reserve.note2"),
                common(Kind.CP_DISPLAY, null, "academy.ability_settings.cp_display"),
                common(Kind.CP_IDLE_SHOW, null, "academy.ability_settings.cp_idle_show"),
                common(Kind.CP_IDLE, null, "academy.ability_settings.cp_idle"),
                common(Kind.CP_IDLE_CUSTOM, null, "academy.ability_settings.cp_idle_custom")
        )));
        var order = new java.util.ArrayList<Row>();
        order.add(common(Kind.NOTE, null, SAFETY_ORDER_NOTE));
        order.add(common(Kind.NOTE, null, SAFETY_ORDER_NOTE2));
        order.add(common(Kind.SAFETY_PRESET, null, SAFETY_ORDER_PRESET));
        order.add(new Row(Kind.SAFETY_FORM, null, DarkMatter.CATEGORY, null, SAFETY_ORDER_FORM));
        // One row per safety candidate, with the index as text, so orderCount 3 gives rows "0",
        // "1" and "2".
        for (int i = 0; i < orderCount; ++i) order.add(common(Kind.SAFETY_ORDER, null, Integer.toString(i)));
        // The two leading notes are category-free, so this section shows under any selected
        // category even when there are no candidates and this empty note is added.
        if (orderCount == 0) order.add(common(Kind.NOTE, null, SAFETY_ORDER_EMPTY));
        out.add(new Section(common(Kind.HEAD, null, SAFETY_ORDER), order));
        // One passive section per listed category. Its first note is tagged with that category, so
        // the section shows whenever that category is selected, even if it has no switchable
        // passives.
        for (var category : List.of(AbilityCategory.VECMANIP.id(), AbilityCategory.MELTDOWNER.id(),
                AbilityCategory.ELECTROMASTER.id(), AbilityCategory.TELEPORTER.id(), DarkMatter.CATEGORY)) {
            var passive = new java.util.ArrayList<Row>();
            passive.add(new Row(Kind.NOTE, null, category, null, PASSIVE_NOTE));
            boolean flight = false;
            for (var skill : PassiveSkills.switchableIn(category)) {
                // Passive rows carry a category but no skill, so they are not gated on learning.
                // Their label key is built from the skill id's path.
                passive.add(new Row(Kind.PASSIVE, PassiveSkills.setting(skill), category, null, "academy.skill." + skill.getPath()));
                if (Flashing.ID.equals(skill)) passive.add(new Row(Kind.NOTE, null, category, null, PASSIVE_FLASHING_NOTE));
                // Accumulates over all passives, so at most one takeoff choice is added after the
                // loop, and only if any passive reports flight.
                flight |= PassiveSkills.flight(skill);
            }
            // The key hint is added only when the category has at least one switchable passive.
            if (!PassiveSkills.switchableIn(category).isEmpty()) passive.add(new Row(Kind.KEY_HINT_PASSIVE, null, category, null, KEY_HINT_PASSIVE));
            if (flight) passive.add(new Row(Kind.BEETLE_CHOICE, AbilitySettings.FLIGHT_TAKEOFF, category, null, "academy.ability_settings.flight.takeoff"));
            out.add(new Section(new Row(Kind.HEAD, null, category, null, PASSIVE_HEAD), passive));
        }
        out.add(new Section(new Row(Kind.HEAD, null, DarkMatter.CATEGORY, null, "academy.ability.dark_matter"), List.of(
                new Row(Kind.WING_GLOW, null, DarkMatter.CATEGORY, null, "academy.ability_settings.wing_glow"),
                new Row(Kind.NOTE, null, DarkMatter.CATEGORY, null, "academy.ability_settings.wing_glow.note"),
                new Row(Kind.NOTE, null, DarkMatter.CATEGORY, null, WING_GLOW_SHADER_NOTE)
        )));
        out.add(new Section(skill(Kind.HEAD, null, DarkMatter.FLIGHT, "academy.skill.white_wing_flight"), List.of(
                skill(Kind.BEETLE_CHOICE, AbilitySettings.FLIGHT_TAKEOFF, DarkMatter.FLIGHT, "academy.ability_settings.flight.takeoff"),
                skill(Kind.NOTE, null, DarkMatter.FLIGHT, "academy.ability_settings.flight.takeoff.note")
        )));
        var beetle = DarkMatter.BEETLE;
        var beetleRows = new java.util.ArrayList<Row>();
        beetleRows.add(skill(Kind.BEETLE_CHOICE, AbilitySettings.BEETLE_STANCE, beetle, "academy.ability_settings.beetle.stance"));
        beetleRows.add(skill(Kind.BEETLE_FOLLOW, AbilitySettings.BEETLE_FOLLOW, beetle, "academy.ability_settings.beetle.follow"));
        beetleRows.add(skill(Kind.NOTE, null, beetle, BEETLE_FOLLOW_NOTE));
        beetleRows.add(skill(Kind.NOTE, null, beetle, BEETLE_TARGETS_NOTE));
        // One target row per ElectronMissileTargetKind value, in enum order, each bound to that
        // kind's beetle target setting.
        for (var kind : ElectronMissileTargetKind.values()) beetleRows.add(skill(Kind.TARGET, AbilitySettings.beetleTarget(kind), beetle, kind.translation()));
        beetleRows.add(skill(Kind.NOTE, null, beetle, "academy.electron_missile.target.player_rules"));
        beetleRows.add(skill(Kind.BEETLE_CHOICE, AbilitySettings.BEETLE_REPAIR, beetle, "academy.ability_settings.beetle.repair"));
        beetleRows.add(skill(Kind.TARGET, AbilitySettings.BEETLE_CONTACT_BREAK, beetle, "academy.ability_settings.beetle.contact_break"));
        beetleRows.add(skill(Kind.BEETLE_RECALL, AbilitySettings.BEETLE_RECALL, beetle, "academy.ability_settings.beetle.recall"));
        out.add(new Section(skill(Kind.HEAD, null, beetle, "academy.skill.dark_matter_beetle"), beetleRows));
        out.add(new Section(skill(Kind.HEAD, null, DarkMatter.BODY, "academy.skill.dark_matter_body"), List.of(
                skill(Kind.BEETLE_CHOICE, AbilitySettings.DARK_BODY_RESPAWN, DarkMatter.BODY, "academy.ability_settings.dark_body.respawn")
        )));
        out.add(new Section(skill(Kind.HEAD, null, DarkMatter.HEAVEN, "academy.skill.heaven_manifest"), java.util.List.of(
                skill(Kind.HEAVEN_OPEN, null, DarkMatter.HEAVEN, "academy.ability_settings.heaven.open")
        )));
        var missile = new java.util.ArrayList<Row>();
        missile.add(skill(Kind.MODE, AbilitySettings.MISSILE_AIM, ElectronMissile.ID, "academy.ability_settings.aim"));
        // The same per-kind rows as the beetle section, but bound to the missile target settings.
        for (var kind : ElectronMissileTargetKind.values()) missile.add(skill(Kind.TARGET, AbilitySettings.missileTarget(kind), ElectronMissile.ID, kind.translation()));
        missile.add(skill(Kind.NOTE, null, ElectronMissile.ID, "academy.electron_missile.target.player_rules"));
        out.add(new Section(skill(Kind.HEAD, null, ElectronMissile.ID, "academy.skill.electron_missile"), missile));
        out.add(new Section(skill(Kind.HEAD, null, LightShield.ID, "academy.skill.light_shield"), java.util.List.of(skill(Kind.MODE, AbilitySettings.SHIELD_MODE, LightShield.ID, "academy.ability_settings.mode"))));
        out.add(new Section(skill(Kind.HEAD, null, VecReflection.ID, "academy.skill.vec_reflection"), java.util.List.of(
                skill(Kind.BEETLE_CHOICE, AbilitySettings.REFLECTION_DIRECTION, VecReflection.ID, REFLECTION_DIRECTION),
                skill(Kind.NOTE, null, VecReflection.ID, REFLECTION_DIRECTION_NOTE),
                skill(Kind.TARGET, AbilitySettings.REFLECTION_PVP, VecReflection.ID, REFLECTION_PVP),
                skill(Kind.NOTE, null, VecReflection.ID, REFLECTION_PVP_NOTE)
        )));
        // Analysis rows are tagged with the vector category and carry no skill, so they need no
        // learned skill.
        var vector = AbilityCategory.VECMANIP.id();
        var analysis = new java.util.ArrayList<Row>();
        analysis.add(new Row(Kind.ANALYSIS_MODE, null, vector, null, "academy.ability_settings.analysis.mode"));
        analysis.add(new Row(Kind.NOTE, null, vector, null, ANALYSIS_NOTE));
        analysis.add(new Row(Kind.NOTE, null, vector, null, ANALYSIS_HINT));
        // The empty note is added only when there are no keys; otherwise one ANALYSIS row follows
        // per key, in list order.
        if (analysisKeys.isEmpty()) analysis.add(new Row(Kind.NOTE, null, vector, null, ANALYSIS_EMPTY));
        for (var key : analysisKeys) analysis.add(new Row(Kind.ANALYSIS, null, vector, null, key));
        out.add(new Section(new Row(Kind.HEAD, null, vector, null, "academy.ability_settings.analysis"), analysis));
        return out;
    }

    /**
     * STATUS rows always pass. Any other row fails when no category is selected. For example, a
     * beetle TARGET row under DarkMatter.CATEGORY with the beetle not learned fails on the learned
     * test, while a NOTE tagged only with that category passes.
     */
    public static boolean visible(Row row, @Nullable Identifier category, java.util.function.Predicate<Identifier> learned) {
        if (row.kind() == Kind.STATUS) return true;
        if (category == null) return false;
        if (row.skill() != null) return (row.category() == null || row.category().equals(category)) && learned.test(row.skill());
        return row.category() == null || row.category().equals(category);
    }

    /**
     * Passes no analysis keys, so the analysis section holds only its notes and the empty note.
     */
    public static List<Row> rows(@Nullable Identifier category, java.util.function.Predicate<Identifier> learned) {
        return rows(category, learned, List.of());
    }

    public static List<Row> rows(@Nullable Identifier category, java.util.function.Predicate<Identifier> learned, List<String> analysisKeys) {
        var out = new java.util.ArrayList<Row>();
        // The candidate count is computed first because it fixes how many SAFETY_ORDER rows
        // sections builds.
        int orderCount = SafetyPriority.candidates(category, learned, null).size();
        for (var section : sections(analysisKeys, orderCount)) {
            // Only item rows are filtered; a section with no visible items is skipped entirely,
            // head included.
            var shown = section.items().stream().filter(row -> visible(row, category, learned)).toList();
            if (shown.isEmpty()) continue;
            // GAP rows separate sections, so none appears before the first section or after the
            // last.
            if (!out.isEmpty()) out.add(common(Kind.GAP, null, ""));
            out.add(section.head());
            out.addAll(shown);
        }
        // With a null category every item fails visible, so the result is just the NOTHING note
        // followed by STATUS.
        if (out.isEmpty()) out.add(common(Kind.NOTE, null, NOTHING));
        out.add(common(Kind.STATUS, null, ""));
        // Returns an unmodifiable copy, so callers cannot change the list.
        return List.copyOf(out);
    }

    public static List<Row> rows(@Nullable PlayerAbilityData data) {
        return rows(data, List.of());
    }

    public static List<Row> rows(@Nullable PlayerAbilityData data, List<String> analysisKeys) {
        // With no player data, a null category and an always-false learned test give the NOTHING
        // and STATUS rows only.
        if (data == null) return rows(null, skill -> false, analysisKeys);
        // The player's current ability selects the category and hasLearned decides skill-gated
        // rows.
        return rows(data.getAbility(), data::hasLearned, analysisKeys);
    }
}
