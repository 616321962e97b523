package io.github.belleto.reacademycraft.ability;

import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.api.mc.SkillBehavior;
import io.github.belleto.reacademycraft.api.mc.SkillBehaviorRegistrar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Collects the {@link SkillBehavior}s registered by every mod and ties each to its skill;
 * once frozen, the real registry adds its behaviors to the dispatch.
 *
 * <p>A behavior is registered once, for the skill it belongs to, by the mod that
 * registered that skill, before the freeze; every non-passive add-on skill has one from
 * the freeze on. Nothing registers to the academy namespace.
 */
public final class SkillBehaviorRegistry {
    /**
     * The shared instance reads the shared ability registry, and it is the only instance whose
     * freeze writes to the dispatch.
     */
    public static final SkillBehaviorRegistry INSTANCE = new SkillBehaviorRegistry(AbilityRegistry.INSTANCE);

    private final AbilityRegistry abilities;
    private final Map<AbilityId, SkillBehavior> behaviors = new LinkedHashMap<>();
    /**
     * Read and written only under this object's lock, like the behavior map.
     */
    private boolean frozen;

    private SkillBehaviorRegistry(AbilityRegistry abilities) {
        this.abilities = abilities;
    }

    /** A behavior registry bound to a given ability registry - tests only. */
    public static SkillBehaviorRegistry forTest(AbilityRegistry abilities) {
        return new SkillBehaviorRegistry(abilities);
    }

    /**
     * The only door in, for one mod given by its mod id. Each call makes a new registrar.
     */
    public SkillBehaviorRegistrar registrar(String owner) {
        if (owner == null || owner.isEmpty()) {
            throw new IllegalArgumentException("A registrar needs its owner's mod id");
        }
        // Each registrar keeps the owner it was made with, and every behavior it registers is
        // checked against that owner.
        return new SkillBehaviorRegistrar() {
            @Override
            public String owner() {
                return owner;
            }

            @Override
            public void behavior(AbilityId skill, SkillBehavior behavior) {
                SkillBehaviorRegistry.this.add(owner, skill, behavior);
            }
        };
    }

    /**
     * The checks run in this order: behavior present, not frozen, not academy, known skill, same
     * owner, not passive, not yet registered. The first check that fails throws, and nothing is
     * stored.
     */
    private synchronized void add(String owner, AbilityId skill, SkillBehavior behavior) {
        if (behavior == null) {
            throw new IllegalArgumentException(owner + " registered no behavior for " + skill);
        }
        if (frozen) {
            throw new IllegalStateException(owner + " tried to register the behavior of " + skill
                    + " after the ability registry was frozen");
        }
        if (skill.isAcademy()) {
            throw new IllegalArgumentException(
                    owner + " may not register a behavior in the academy namespace: " + skill);
        }
        SkillDefinition definition = abilities.skill(skill);
        if (definition == null) {
            throw new IllegalArgumentException(owner + " registered the behavior of an unknown skill " + skill);
        }
        if (!owner.equals(abilities.owner(skill))) {
            throw new IllegalArgumentException(owner + " registered the behavior of " + skill
                    + ", which " + abilities.owner(skill) + " registered");
        }
        if (definition.kind() == ActivationKind.PASSIVE) {
            throw new IllegalArgumentException(owner + " registered a behavior for the passive skill " + skill);
        }
        // A second registration for the same skill throws; it never replaces the first.
        if (behaviors.containsKey(skill)) {
            throw new IllegalArgumentException(owner + " registered the behavior of " + skill + " again");
        }
        behaviors.put(skill, behavior);
    }

    /**
     * Closes the registry - and, for the real one, admits its behaviors into the dispatch.
     * Fails when the ability registry is not frozen yet, or when any non-passive add-on
     * skill has no behavior. Idempotent.
     */
    public synchronized void freeze() {
        if (frozen) {
            return;
        }
        // The ability registry must be frozen first, so the skill list checked below can no longer
        // grow.
        if (!abilities.frozen()) {
            throw new IllegalStateException("The skill behaviors were frozen before the ability registry");
        }
        // Every gap is collected before throwing, so one failure names all missing skills with
        // their owners, as "mod:x (mod)".
        ArrayList<String> missing = new ArrayList<>();
        for (SkillDefinition skill : abilities.skills()) {
            if (skill.id().isAcademy() || skill.kind() == ActivationKind.PASSIVE) {
                continue;
            }
            if (!behaviors.containsKey(skill.id())) {
                missing.add(skill.id() + " (" + abilities.owner(skill.id()) + ")");
            }
        }
        if (!missing.isEmpty()) {
            throw new IllegalStateException("Skills without a behavior: " + missing);
        }
        // Set before the dispatch writes, so any later call returns at the top and never writes a
        // second time.
        frozen = true;
        // Only the real registry writes to the dispatch; a test copy never does.
        if (this == INSTANCE) {
            // This follows the ability registry's order, not the map's insertion order. The stored
            // keys are only non-passive add-on skills, so exactly those are admitted.
            for (SkillDefinition skill : abilities.skills()) {
                if (behaviors.containsKey(skill.id())) {
                    AddonSessions.addToDispatch(RegistryViews.location(skill.id()), skill.kind());
                }
            }
        }
    }

    public synchronized boolean frozen() {
        return frozen;
    }

    /** The behavior of a skill, or null when none is registered for it. */
    public synchronized @Nullable SkillBehavior behavior(AbilityId skill) {
        return behaviors.get(skill);
    }
}
