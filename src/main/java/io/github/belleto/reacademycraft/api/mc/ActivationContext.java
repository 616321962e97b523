package io.github.belleto.reacademycraft.api.mc;

import io.github.belleto.reacademycraft.api.AbilityId;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;

/** Capability operations available to a running skill behavior. */
public interface ActivationContext {
    AbilityId skill();

    AbilityActor actor();

    /** The player using the skill through natural input, or null. */
    @Nullable
    ServerPlayer naturalUser();

    int slot();

    int age();

    /**
     * proficiency() reads the value that addProficiency raises.
     */
    float proficiency();

    /** Pays the given CP and overload; returns whether it succeeded. */
    boolean pay(float requiredCp, float requiredOverload);

    void addProficiency(float amount);

    /**
     * Cooldown length is in ticks.
     */
    void setCooldown(int ticks);
}
