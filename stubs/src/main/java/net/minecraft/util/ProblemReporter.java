// Stand-in for the game's ProblemReporter (not the game): where (de)serialization problems go.
package net.minecraft.util;

/**
 * Plain strings here; the game reports Problem objects.
 */
public interface ProblemReporter {
    ProblemReporter DISCARDING = problem -> {};

    void report(String problem);
}
