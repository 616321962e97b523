/*
 * Fills an AbilityRegistry with the built-in academy content: five ability categories, each
 * followed by its skills, plus three skills with no category. Every entry goes through one
 * AbilityRegistrar obtained for the "academy" namespace. register writes four categories and the
 * category-less skills inline, then passes the same registrar to registerDarkMatter, which uses
 * dmSkill to shorten the repeated construction. Ids, requirement targets and translation keys are
 * all plain strings parsed here. A renamed skill must therefore change in its own definition, in
 * every requirement that names it, and in its language keys. The registry object passed in is the
 * one returned.
 */
package io.github.belleto.reacademycraft.ability;

import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.AbilityRegistrar;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.api.CategoryDefinition;
import io.github.belleto.reacademycraft.api.Presentation;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.api.SkillRequirement;

import java.util.List;

/**
 * Holds only static members and is package-private, so only code in the ability package can call
 * register.
 */
final class BuiltinAbilities {

    /**
     * The private constructor keeps the class from being instantiated, since all of its work is
     * done by static methods.
     */
    private BuiltinAbilities() {
    }

    /**
     * Registers every built-in category and skill through a single registrar and returns its
     * argument instead of a new registry. Each category is registered before the skills that name
     * it. Skills are not always registered after the skills they require (space_fluct comes before
     * shift_tp), so this listing does not keep requirements ahead of their dependents.
     */
    static AbilityRegistry register(AbilityRegistry registry) {
        // All definitions below share this registrar. The "academy" argument is the namespace
        // handed to registrar, yet every id below still spells out the "academy:" prefix itself.
        AbilityRegistrar r = registry.registrar("academy");

        // Each category takes its own id, a separate factor id, a five-entry integer list, a
        // presentation whose only set field is an "academy.ability.<name>" key, and a true flag.
        // The other three inline categories and dark matter follow the same shape, with lists that
        // differ per category, such as electromaster's 2,2,2,2,1 against meltdowner's 1,2,2,3,2.
        r.category(new CategoryDefinition(AbilityId.parse("academy:electromaster"),
                AbilityId.parse("academy:factor_electromaster"),
                List.of(2, 2, 2, 2, 1),
                new Presentation("academy.ability.electromaster", null, null), true));
        r.category(new CategoryDefinition(AbilityId.parse("academy:meltdowner"),
                AbilityId.parse("academy:factor_meltdowner"),
                List.of(1, 2, 2, 3, 2),
                new Presentation("academy.ability.meltdowner", null, null), true));
        r.category(new CategoryDefinition(AbilityId.parse("academy:teleporter"),
                AbilityId.parse("academy:factor_teleporter"),
                List.of(1, 2, 2, 1, 1),
                new Presentation("academy.ability.teleporter", null, null), true));
        r.category(new CategoryDefinition(AbilityId.parse("academy:vecmanip"),
                AbilityId.parse("academy:factor_vecmanip"),
                List.of(2, 2, 2, 2, 1),
                new Presentation("academy.ability.vecmanip", null, null), true));

        // Skill arguments run in this order: skill id, owning category id, level, requirement
        // list, activation kind and presentation. An empty requirement list, as for arc_gen, makes
        // the skill a root of its category's tree. Its presentation pairs "academy.skill.<path>"
        // with "academy.developer.desc.<path>" and leaves the third field null, as every skill in
        // this file does.
        r.skill(new SkillDefinition(AbilityId.parse("academy:arc_gen"), AbilityId.parse("academy:electromaster"), 1,
                List.of(), ActivationKind.INSTANT,
                new Presentation("academy.skill.arc_gen", "academy.developer.desc.arc_gen", null)));
        // A SkillRequirement pairs a required skill id with a float threshold, here 0.30f on
        // arc_gen. The thresholds used in this file run from 0 to 1.00.
        r.skill(new SkillDefinition(AbilityId.parse("academy:charging"), AbilityId.parse("academy:electromaster"), 1,
                List.of(new SkillRequirement(AbilityId.parse("academy:arc_gen"), 0.30f)), ActivationKind.HELD,
                new Presentation("academy.skill.charging", "academy.developer.desc.charging", null)));
        // A skill can list several requirements: mag_movement needs arc_gen at 0 and charging at
        // 0.70f. A threshold of 0 still names the skill as a requirement, so the dependency is
        // recorded even where the threshold is zero.
        r.skill(new SkillDefinition(AbilityId.parse("academy:mag_movement"), AbilityId.parse("academy:electromaster"), 2,
                List.of(new SkillRequirement(AbilityId.parse("academy:arc_gen"), 0),
                        new SkillRequirement(AbilityId.parse("academy:charging"), 0.70f)), ActivationKind.HELD,
                new Presentation("academy.skill.mag_movement", "academy.developer.desc.mag_movement", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:mag_manip"), AbilityId.parse("academy:electromaster"), 2,
                List.of(new SkillRequirement(AbilityId.parse("academy:mag_movement"), 0.50f)), ActivationKind.HELD,
                new Presentation("academy.skill.mag_manip", "academy.developer.desc.mag_manip", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:body_intensify"), AbilityId.parse("academy:electromaster"), 3,
                List.of(new SkillRequirement(AbilityId.parse("academy:arc_gen"), 1.00f),
                        new SkillRequirement(AbilityId.parse("academy:charging"), 1.00f)), ActivationKind.TOGGLE,
                new Presentation("academy.skill.body_intensify", "academy.developer.desc.body_intensify", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:mine_detect"), AbilityId.parse("academy:electromaster"), 3,
                List.of(new SkillRequirement(AbilityId.parse("academy:mag_manip"), 1.00f)), ActivationKind.INSTANT,
                new Presentation("academy.skill.mine_detect", "academy.developer.desc.mine_detect", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:thunder_bolt"), AbilityId.parse("academy:electromaster"), 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:arc_gen"), 0),
                        new SkillRequirement(AbilityId.parse("academy:charging"), 0.70f)), ActivationKind.INSTANT,
                new Presentation("academy.skill.thunder_bolt", "academy.developer.desc.thunder_bolt", null)));
        // railgun draws on two branches of the electromaster tree, thunder_bolt at 0.30f and
        // mag_manip at 1.00f. Removing either of those skills would leave this requirement naming
        // an id that this file no longer registers.
        r.skill(new SkillDefinition(AbilityId.parse("academy:railgun"), AbilityId.parse("academy:electromaster"), 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:thunder_bolt"), 0.30f),
                        new SkillRequirement(AbilityId.parse("academy:mag_manip"), 1.00f)), ActivationKind.HELD,
                new Presentation("academy.skill.railgun", "academy.developer.desc.railgun", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:thunder_clap"), AbilityId.parse("academy:electromaster"), 5,
                List.of(new SkillRequirement(AbilityId.parse("academy:thunder_bolt"), 1.00f)), ActivationKind.HELD,
                new Presentation("academy.skill.thunder_clap", "academy.developer.desc.thunder_clap", null)));

        // Meltdowner skills start here. Its tree runs from electron_bomb through scatter_bomb and
        // light_shield into the skill that reuses the category's own id.
        r.skill(new SkillDefinition(AbilityId.parse("academy:electron_bomb"), AbilityId.parse("academy:meltdowner"), 1,
                List.of(), ActivationKind.INSTANT,
                new Presentation("academy.skill.electron_bomb", "academy.developer.desc.electron_bomb", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:rad_intensify"), AbilityId.parse("academy:meltdowner"), 1,
                List.of(new SkillRequirement(AbilityId.parse("academy:electron_bomb"), 0.50f)), ActivationKind.PASSIVE,
                new Presentation("academy.skill.rad_intensify", "academy.developer.desc.rad_intensify", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:scatter_bomb"), AbilityId.parse("academy:meltdowner"), 2,
                List.of(new SkillRequirement(AbilityId.parse("academy:electron_bomb"), 0.80f)), ActivationKind.HELD,
                new Presentation("academy.skill.scatter_bomb", "academy.developer.desc.scatter_bomb", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:light_shield"), AbilityId.parse("academy:meltdowner"), 2,
                List.of(new SkillRequirement(AbilityId.parse("academy:electron_bomb"), 1.00f)), ActivationKind.TOGGLE,
                new Presentation("academy.skill.light_shield", "academy.developer.desc.light_shield", null)));
        // The skill id "academy:meltdowner" is the same string as its category id. The later
        // SkillRequirement entries on "academy:meltdowner" (mine_ray_basic, jet_engine,
        // ray_barrage) therefore refer to this skill through that shared id.
        r.skill(new SkillDefinition(AbilityId.parse("academy:meltdowner"), AbilityId.parse("academy:meltdowner"), 3,
                List.of(new SkillRequirement(AbilityId.parse("academy:scatter_bomb"), 0.80f),
                        new SkillRequirement(AbilityId.parse("academy:light_shield"), 0.80f)), ActivationKind.HELD,
                new Presentation("academy.skill.meltdowner", "academy.developer.desc.meltdowner", null)));
        // Three skills branch off the meltdowner skill at different thresholds: mine_ray_basic at
        // 0.30f, ray_barrage at 0.50f and jet_engine at 1.00f.
        r.skill(new SkillDefinition(AbilityId.parse("academy:mine_ray_basic"), AbilityId.parse("academy:meltdowner"), 3,
                List.of(new SkillRequirement(AbilityId.parse("academy:meltdowner"), 0.30f)), ActivationKind.HELD,
                new Presentation("academy.skill.mine_ray_basic", "academy.developer.desc.mine_ray_basic", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:mine_ray_expert"), AbilityId.parse("academy:meltdowner"), 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:mine_ray_basic"), 0.80f)), ActivationKind.HELD,
                new Presentation("academy.skill.mine_ray_expert", "academy.developer.desc.mine_ray_expert", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:mine_ray_luck"), AbilityId.parse("academy:meltdowner"), 5,
                List.of(new SkillRequirement(AbilityId.parse("academy:mine_ray_expert"), 1.00f)), ActivationKind.HELD,
                new Presentation("academy.skill.mine_ray_luck", "academy.developer.desc.mine_ray_luck", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:jet_engine"), AbilityId.parse("academy:meltdowner"), 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:meltdowner"), 1.00f)), ActivationKind.TOGGLE,
                new Presentation("academy.skill.jet_engine", "academy.developer.desc.jet_engine", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:ray_barrage"), AbilityId.parse("academy:meltdowner"), 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:meltdowner"), 0.50f)), ActivationKind.INSTANT,
                new Presentation("academy.skill.ray_barrage", "academy.developer.desc.ray_barrage", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:electron_missile"), AbilityId.parse("academy:meltdowner"), 5,
                List.of(new SkillRequirement(AbilityId.parse("academy:jet_engine"), 0.30f)), ActivationKind.TOGGLE,
                new Presentation("academy.skill.electron_missile", "academy.developer.desc.electron_missile", null)));

        // Teleporter skills start here, with threatening_teleport as the only one without
        // requirements. Levels are not registered in ascending order: space_fluct at level 4 comes
        // before the level 2 skills.
        r.skill(new SkillDefinition(AbilityId.parse("academy:threatening_teleport"), AbilityId.parse("academy:teleporter"), 1,
                List.of(), ActivationKind.HELD,
                new Presentation("academy.skill.threatening_teleport", "academy.developer.desc.threatening_teleport", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:dim_folding_theorem"), AbilityId.parse("academy:teleporter"), 1,
                List.of(new SkillRequirement(AbilityId.parse("academy:threatening_teleport"), 0.20f)), ActivationKind.PASSIVE,
                new Presentation("academy.skill.dim_folding_theorem", "academy.developer.desc.dim_folding_theorem", null)));
        // space_fluct requires shift_tp, which is registered further down this method. A
        // requirement may therefore name a skill that has not yet been registered at this point.
        r.skill(new SkillDefinition(AbilityId.parse("academy:space_fluct"), AbilityId.parse("academy:teleporter"), 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:shift_tp"), 0)), ActivationKind.PASSIVE,
                new Presentation("academy.skill.space_fluct", "academy.developer.desc.space_fluct", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:penetrate_teleport"), AbilityId.parse("academy:teleporter"), 2,
                List.of(new SkillRequirement(AbilityId.parse("academy:threatening_teleport"), 0.50f)), ActivationKind.HELD,
                new Presentation("academy.skill.penetrate_teleport", "academy.developer.desc.penetrate_teleport", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:mark_teleport"), AbilityId.parse("academy:teleporter"), 2,
                List.of(new SkillRequirement(AbilityId.parse("academy:threatening_teleport"), 0.40f)), ActivationKind.HELD,
                new Presentation("academy.skill.mark_teleport", "academy.developer.desc.mark_teleport", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:flesh_ripping"), AbilityId.parse("academy:teleporter"), 3,
                List.of(new SkillRequirement(AbilityId.parse("academy:mark_teleport"), 0.50f),
                        new SkillRequirement(AbilityId.parse("academy:penetrate_teleport"), 0.50f)), ActivationKind.HELD,
                new Presentation("academy.skill.flesh_ripping", "academy.developer.desc.flesh_ripping", null)));
        // location_teleport needs the same two skills as flesh_ripping, mark_teleport and
        // penetrate_teleport, but at 0.80f each instead of 0.50f.
        r.skill(new SkillDefinition(AbilityId.parse("academy:location_teleport"), AbilityId.parse("academy:teleporter"), 3,
                List.of(new SkillRequirement(AbilityId.parse("academy:penetrate_teleport"), 0.80f),
                        new SkillRequirement(AbilityId.parse("academy:mark_teleport"), 0.80f)), ActivationKind.INSTANT,
                new Presentation("academy.skill.location_teleport", "academy.developer.desc.location_teleport", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:shift_tp"), AbilityId.parse("academy:teleporter"), 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:location_teleport"), 0.50f)), ActivationKind.HELD,
                new Presentation("academy.skill.shift_tp", "academy.developer.desc.shift_tp", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:flashing"), AbilityId.parse("academy:teleporter"), 5,
                List.of(new SkillRequirement(AbilityId.parse("academy:shift_tp"), 0.80f)), ActivationKind.TOGGLE,
                new Presentation("academy.skill.flashing", "academy.developer.desc.flashing", null)));

        // Every vecmanip requirement uses a threshold of 0, so the skills in this tree differ only
        // in which skill each one names.
        r.skill(new SkillDefinition(AbilityId.parse("academy:dir_shock"), AbilityId.parse("academy:vecmanip"), 1,
                List.of(), ActivationKind.HELD,
                new Presentation("academy.skill.dir_shock", "academy.developer.desc.dir_shock", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:ground_shock"), AbilityId.parse("academy:vecmanip"), 1,
                List.of(new SkillRequirement(AbilityId.parse("academy:dir_shock"), 0)), ActivationKind.HELD,
                new Presentation("academy.skill.ground_shock", "academy.developer.desc.ground_shock", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:vec_accel"), AbilityId.parse("academy:vecmanip"), 2,
                List.of(new SkillRequirement(AbilityId.parse("academy:dir_shock"), 0)), ActivationKind.HELD,
                new Presentation("academy.skill.vec_accel", "academy.developer.desc.vec_accel", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:vec_deviation"), AbilityId.parse("academy:vecmanip"), 2,
                List.of(new SkillRequirement(AbilityId.parse("academy:vec_accel"), 0)), ActivationKind.INSTANT,
                new Presentation("academy.skill.vec_deviation", "academy.developer.desc.vec_deviation", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:dir_blast"), AbilityId.parse("academy:vecmanip"), 3,
                List.of(new SkillRequirement(AbilityId.parse("academy:ground_shock"), 0)), ActivationKind.HELD,
                new Presentation("academy.skill.dir_blast", "academy.developer.desc.dir_blast", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:storm_wing"), AbilityId.parse("academy:vecmanip"), 3,
                List.of(new SkillRequirement(AbilityId.parse("academy:vec_accel"), 0)), ActivationKind.INSTANT,
                new Presentation("academy.skill.storm_wing", "academy.developer.desc.storm_wing", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:blood_retro"), AbilityId.parse("academy:vecmanip"), 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:dir_blast"), 0)), ActivationKind.HELD,
                new Presentation("academy.skill.blood_retro", "academy.developer.desc.blood_retro", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:vec_reflection"), AbilityId.parse("academy:vecmanip"), 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:vec_deviation"), 0)), ActivationKind.INSTANT,
                new Presentation("academy.skill.vec_reflection", "academy.developer.desc.vec_reflection", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:plasma_cannon"), AbilityId.parse("academy:vecmanip"), 5,
                List.of(new SkillRequirement(AbilityId.parse("academy:storm_wing"), 0)), ActivationKind.HELD,
                new Presentation("academy.skill.plasma_cannon", "academy.developer.desc.plasma_cannon", null)));

        // The brain course skills pass null as their category, so they belong to none of the five
        // categories. They form a chain at levels 3, 4 and 5, each needing the previous one at
        // threshold 0.
        r.skill(new SkillDefinition(AbilityId.parse("academy:brain_course"), null, 3, List.of(), ActivationKind.PASSIVE,
                new Presentation("academy.skill.brain_course", "academy.developer.desc.brain_course", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:brain_course_advanced"), null, 4,
                List.of(new SkillRequirement(AbilityId.parse("academy:brain_course"), 0)), ActivationKind.PASSIVE,
                new Presentation("academy.skill.brain_course_advanced", "academy.developer.desc.brain_course_advanced", null)));
        r.skill(new SkillDefinition(AbilityId.parse("academy:mind_course"), null, 5,
                List.of(new SkillRequirement(AbilityId.parse("academy:brain_course_advanced"), 0)), ActivationKind.PASSIVE,
                new Presentation("academy.skill.mind_course", "academy.developer.desc.mind_course", null)));

        // Dark matter is registered last, through the same registrar, after every inline
        // definition above.
        registerDarkMatter(r);
        // Returns the argument itself, so a caller can chain on the result; no new registry is
        // created.
        return registry;
    }

    /**
     * Registers the dark matter category and its eight skills, parsing the category id once and
     * passing it to each dmSkill call.
     */
    private static void registerDarkMatter(AbilityRegistrar r) {
        AbilityId dm = AbilityId.parse("academy:dark_matter");
        r.category(new CategoryDefinition(dm, AbilityId.parse("academy:factor_dark_matter"),
                List.of(2, 2, 2, 1, 1),
                new Presentation("academy.ability.dark_matter", null, null), true));
        // dmSkill takes only the path after "academy:", but the requirement ids inside the lists
        // are still written in full, so a renamed path must change in both forms. white_wing_stab
        // and white_wing_flight are the two roots, with no requirements.
        dmSkill(r, dm, "white_wing_stab", 1, List.of(), ActivationKind.HELD);
        dmSkill(r, dm, "white_wing_flight", 1, List.of(), ActivationKind.PASSIVE);
        // Each skill from here on needs exactly one earlier skill. The chain runs white_wing_stab,
        // dark_matter_ray, dark_matter_air_cannon, dark_matter_beetle, while white_wing_guard
        // hangs off white_wing_flight.
        dmSkill(r, dm, "dark_matter_ray", 2, List.of(new SkillRequirement(AbilityId.parse("academy:white_wing_stab"), 0.25f)), ActivationKind.TOGGLE);
        dmSkill(r, dm, "white_wing_guard", 2, List.of(new SkillRequirement(AbilityId.parse("academy:white_wing_flight"), 0.25f)), ActivationKind.TOGGLE);
        dmSkill(r, dm, "dark_matter_air_cannon", 3, List.of(new SkillRequirement(AbilityId.parse("academy:dark_matter_ray"), 0.25f)), ActivationKind.INSTANT);
        dmSkill(r, dm, "dark_matter_beetle", 4, List.of(new SkillRequirement(AbilityId.parse("academy:dark_matter_air_cannon"), 0.25f)), ActivationKind.HELD);
        dmSkill(r, dm, "heaven_manifest", 5, List.of(new SkillRequirement(AbilityId.parse("academy:dark_matter_beetle"), 0.25f)), ActivationKind.TOGGLE);
        // heaven_manifest and dark_matter_body both sit at level 5 on dark_matter_beetle, at
        // thresholds of 0.25f and 0.5f.
        dmSkill(r, dm, "dark_matter_body", 5, List.of(new SkillRequirement(AbilityId.parse("academy:dark_matter_beetle"), 0.5f)), ActivationKind.PASSIVE);
    }

    /**
     * Builds one skill definition from a bare path. The id becomes "academy:" + path, and the
     * presentation keys become "academy.skill." + path and "academy.developer.desc." + path. For
     * example, path "heaven_manifest" gives id "academy:heaven_manifest" and name key
     * "academy.skill.heaven_manifest".
     */
    private static void dmSkill(AbilityRegistrar r, AbilityId category, String path, int level,
            List<SkillRequirement> requirements, ActivationKind kind) {
        // The "academy:" prefix is fixed here rather than taken from the category argument or the
        // registrar's namespace, so every skill made through this helper gets that prefix.
        r.skill(new SkillDefinition(AbilityId.parse("academy:" + path), category, level, requirements, kind,
                new Presentation("academy.skill." + path, "academy.developer.desc." + path, null)));
    }
}
