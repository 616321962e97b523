package io.github.belleto.reacademycraft.ability;

import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.LearnResult;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.network.AbilitySyncEvents;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.SkillCatalog;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

/**
 * The addon learning seam: grants addon skills by their fully-qualified ids.
 * Skills in the built-in academy namespace are refused here.
 */
public final class AddonLearning {
    private AddonLearning() {}

    private static PlayerAbilityData data(ServerPlayer player) {
        // Null when the player lacks the capability. Callers treat that as no data.
        return AbilityCapabilities.of(player).orElse(null);
    }

    private static void requireServerThread(ServerPlayer player) {
        // With no server attached the thread check is skipped.
        if (player.level().getServer() != null && !player.level().getServer().isSameThread()) {
            throw new IllegalStateException("Ability learning must run on the server thread");
        }
    }

    /**
     * Whether the player could learn the skill, as the skill's catalog
     * definition decides. Never mutates.
     */
    public static boolean canLearn(ServerPlayer player, AbilityId skill) {
        requireServerThread(player);
        SkillCatalog.Definition definition = SkillCatalog.find(RegistryViews.location(skill));
        PlayerAbilityData data = data(player);
        // False when the skill is unknown or the player has no ability data. Unlike grant, academy
        // ids are not refused here.
        return definition != null && data != null && definition.canLearn(data);
    }

    /**
     * Grants the skill immediately when the player's category offers it and
     * the skill is enabled. Built-in ids are refused
     * ({@link LearnResult#REFUSED_BUILT_IN}).
     */
    public static LearnResult grant(ServerPlayer player, AbilityId skill) {
        requireServerThread(player);
        if (skill.isAcademy()) return LearnResult.REFUSED_BUILT_IN;
        Identifier location = RegistryViews.location(skill);
        SkillCatalog.Definition definition = SkillCatalog.find(location);
        // Checks run in a fixed order and the first failing one decides the result. For example, a
        // learned but disabled skill reports ALREADY_LEARNED.
        if (definition == null) return LearnResult.REFUSED_UNKNOWN;
        PlayerAbilityData data = data(player);
        if (data == null || data.isReadOnly()) return LearnResult.REFUSED_READ_ONLY;
        if (!data.hasAbility() || !definition.offeredTo(data.getAbility())) return LearnResult.REFUSED_CATEGORY;
        if (data.hasLearned(location)) return LearnResult.ALREADY_LEARNED;
        if (!AcademyConfig.skillEnabled(location)) return LearnResult.REFUSED_DISABLED;
        // At most 256 learned skills per player
        if (data.learnedSkills().size() >= 256) return LearnResult.REFUSED_FULL;
        data.learn(location);
        // The client is synced only after a successful learn.
        AbilitySyncEvents.sync(player, true);
        return LearnResult.LEARNED;
    }
}
