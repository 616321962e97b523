/*
 * Holds the Dark Matter category id and its skill ids, all in the academy namespace, and answers
 * membership checks on them: whether an id is in the category list, is retired, may be learned, or
 * counts as an always-on passive or one that passiveGains accepts.
 */
package io.github.belleto.reacademycraft.skill;

import java.util.List;
import java.util.Set;

import net.minecraft.resources.Identifier;

/**
 * The eight Dark Matter category skills, their ids, and the retired-id policy.
 */
public final class DarkMatter {
    public static final Identifier CATEGORY = id("dark_matter");
    public static final Identifier STAB = id("white_wing_stab");
    public static final Identifier FLIGHT = id("white_wing_flight");
    public static final Identifier RAY = id("dark_matter_ray");
    public static final Identifier GUARD = id("white_wing_guard");
    public static final Identifier AIR_CANNON = id("dark_matter_air_cannon");
    public static final Identifier ARMOR = id("dark_matter_armor");
    /** Ids that are no longer part of the category. */
    private static final Set<Identifier> RETIRED = Set.of(ARMOR);
    public static final Identifier BEETLE = id("dark_matter_beetle");
    public static final Identifier HEAVEN = id("heaven_manifest");
    /** Passive that is unconditionally active. */
    public static final Identifier BODY = id("dark_matter_body");

    /**
     * ARMOR is left out, so owns is false for it while retired is true.
     */
    public static final List<Identifier> SKILLS = List.of(
            STAB, FLIGHT, RAY, GUARD, AIR_CANNON, BEETLE, HEAVEN, BODY);

    private static final Set<Identifier> IMPLEMENTED = Set.of(
            STAB, FLIGHT, RAY, GUARD, AIR_CANNON, BEETLE, BODY, HEAVEN);

    private DarkMatter() {
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("academy", path);
    }

    public static boolean retired(Identifier skill) {
        return RETIRED.contains(skill);
    }

    public static boolean owns(Identifier skill) {
        return SKILLS.contains(skill);
    }

    public static boolean learnable(Identifier skill) {
        // Ids outside the category pass; category ids pass only when in IMPLEMENTED, which
        // currently holds all eight.
        return !owns(skill) || IMPLEMENTED.contains(skill);
    }

    public static boolean unconditionalPassive(Identifier skill) {
        // FLIGHT is both an always-on passive here and the only id passiveGains accepts.
        return BODY.equals(skill) || FLIGHT.equals(skill);
    }

    public static boolean passiveGains(Identifier skill) {
        return FLIGHT.equals(skill);
    }
}
