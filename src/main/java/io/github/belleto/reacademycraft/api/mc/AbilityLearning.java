package io.github.belleto.reacademycraft.api.mc;

import io.github.belleto.reacademycraft.ability.AddonLearning;
import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.LearnResult;

import net.minecraft.server.level.ServerPlayer;

/**
 * API for custom capability learning.
 */
public final class AbilityLearning {
    /**
     * Static facade over AddonLearning.
     */
    private AbilityLearning() {
    }

    /** Returns whether the capability skill may be granted to the player. */
    public static boolean canLearn(ServerPlayer player, AbilityId skill) {
        // Only checks; grant performs the learning and reports the outcome as a LearnResult.
        return AddonLearning.canLearn(player, skill);
    }

    /** Grants one custom capability ability. */
    public static LearnResult grant(ServerPlayer player, AbilityId skill) {
        return AddonLearning.grant(player, skill);
    }
}
