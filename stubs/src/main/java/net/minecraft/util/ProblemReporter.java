// Stand-in for the game/loader type net.minecraft.util.ProblemReporter: not the game, only the members the mod calls.
package net.minecraft.util;


public interface ProblemReporter {
    static ProblemReporter DISCARDING = null;
}
