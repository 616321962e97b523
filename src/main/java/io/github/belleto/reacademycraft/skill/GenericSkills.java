/*
 * Counts how many generic courses a player has learned and finds the highest one, walking the
 * fixed chain of brain, advanced brain and mind courses.
 */
package io.github.belleto.reacademycraft.skill;

import java.util.List;

import net.minecraft.resources.Identifier;

/** The three generic courses, learned in a chain by players of any category. */
public final class GenericSkills {
    public static final Identifier BRAIN = Identifier.fromNamespaceAndPath("academy", "brain_course");
    public static final Identifier ADVANCED_BRAIN = Identifier.fromNamespaceAndPath("academy", "brain_course_advanced");
    public static final Identifier MIND = Identifier.fromNamespaceAndPath("academy", "mind_course");

    /** Chain order: each course requires the one before it. */
    private static final List<Identifier> COURSES = List.of(BRAIN, ADVANCED_BRAIN, MIND);

    private GenericSkills() {
    }

    /** How many courses the player has learned. */
    public static int courses(PlayerAbilityData data) {
        int n = 0;
        // This counts every learned course regardless of order, so it can differ from topCourse
        // when a later course is learned without an earlier one.
        for (Identifier course : COURSES) if (data.hasLearned(course)) n++;
        return n;
    }

    /** The highest learned course, 1-based in chain order; 0 when none is learned. */
    public static int topCourse(PlayerAbilityData data) {
        // Scans from the end of the chain. For example, with only the first two courses learned it
        // returns 2.
        for (int i = COURSES.size() - 1; i >= 0; i--) if (data.hasLearned(COURSES.get(i))) return i + 1;
        return 0;
    }
}
