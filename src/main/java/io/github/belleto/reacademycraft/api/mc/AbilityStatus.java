package io.github.belleto.reacademycraft.api.mc;

import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.capability.AbilityCapabilities;
import io.github.belleto.reacademycraft.skill.PlayerAbilityData;
import io.github.belleto.reacademycraft.skill.VectorAnalysis;

import javax.annotation.Nullable;

import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

/** Read-only status adapters. */
public final class AbilityStatus {
    private AbilityStatus() {
    }

    /**
     * The effective activation mode of a registered ability for the player, PASSIVE when the
     * player's data marks it passive. Returns null for unknown ids.
     */
    @Nullable
    public static ActivationKind activationKind(ServerPlayer player, AbilityId skill) {
        Identifier location = RegistryViews.location(skill);
        ActivationKind base = RegistryViews.kind(location);
        // Unknown ids have no registered kind, so null is returned before any player data is read.
        if (base == null) return null;

        // Players without ability data get the registry's base kind.
        PlayerAbilityData data = AbilityCapabilities.of(player).orElse(null);
        // Read-only data is not consulted for passive state.
        return data != null && !data.isReadOnly() && data.isPassiveSkill(location)
                ? ActivationKind.PASSIVE : base;
    }

    /** The player's vector analysis value for the damage source. */
    public static float analysis(ServerPlayer player, DamageSource source) {
        // Passed straight to VectorAnalysis for the given damage source.
        return VectorAnalysis.analysisOf(player, source);
    }
}
