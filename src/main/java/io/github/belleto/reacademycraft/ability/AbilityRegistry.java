package io.github.belleto.reacademycraft.ability;

import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.AbilityRegistrar;
import io.github.belleto.reacademycraft.api.CategoryDefinition;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.api.SkillRequirement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * The merged, string-keyed ability catalogue — every category and skill
 * registered through an {@link AbilityRegistrar}.
 *
 * <p>Freeze rules: registration is open until {@link #freeze()}; after the
 * freeze every {@link AbilityRegistrar} call is refused, and unknown
 * prerequisite skills make the freeze fail — a frozen catalogue only
 * ever contains complete skills.
 */
public final class AbilityRegistry {
    /** The built-in owner and namespace. */
    public static final String ACADEMY = "academy";

    /** The process-wide registry, populated by the built-ins. */
    public static final AbilityRegistry INSTANCE = BuiltinAbilities.register(new AbilityRegistry());

    /** A fresh, unseeded registry. */
    public static AbilityRegistry empty() {
        // Unlike INSTANCE, this carries no built-ins.
        return new AbilityRegistry();
    }

    /**
     * Each add writes the map, the owner map and the list together. The lists keep registration
     * order for the snapshot getters.
     */
    private final Map<AbilityId, CategoryDefinition> categories = new LinkedHashMap<>();
    private final Map<AbilityId, SkillDefinition> skills = new LinkedHashMap<>();
    private final Map<AbilityId, String> categoryOwners = new HashMap<>();
    private final Map<AbilityId, String> skillOwners = new HashMap<>();
    private final List<CategoryDefinition> categoryList = new ArrayList<>();
    private final List<SkillDefinition> skillList = new ArrayList<>();
    private boolean frozen;
    private int revision;

    /**
     * A registrar handle bound to one owner mod id; only the academy owner
     * may register in the academy namespace, and it may register nowhere else.
     */
    public AbilityRegistrar registrar(String owner) {
        // The owner decides the namespace check, so it cannot be absent.
        if (owner == null || owner.isEmpty()) throw new IllegalArgumentException("A registrar needs its owner's mod id");
        return new AbilityRegistrar() {
            @Override
            public String owner() {
                return owner;
            }

            @Override
            public void category(CategoryDefinition definition) {
                addCategory(owner, definition);
            }

            @Override
            public void skill(SkillDefinition definition) {
                addSkill(owner, definition);
            }
        };
    }

    private synchronized void checkOpen(String owner, AbilityId id) {
        if (frozen) {
            throw new IllegalStateException(owner + " tried to register " + id + " after the ability registry was frozen");
        }
        boolean academy = ACADEMY.equals(owner);
        // The academy owner must use academy ids and every other owner must not. Either mismatch
        // is refused.
        if (academy != id.isAcademy()) {
            throw new IllegalArgumentException(academy
                    ? "The built-in registration used another namespace: " + id
                    : owner + " may not register in the academy namespace: " + id);
        }
    }

    private synchronized void addCategory(String owner, CategoryDefinition definition) {
        checkOpen(owner, definition.id());
        // Duplicates are refused before any write, so a failed registration leaves the maps, lists
        // and revision untouched.
        if (categories.containsKey(definition.id())) {
            throw new IllegalArgumentException(owner + " registered the category " + definition.id()
                    + " again (first by " + categoryOwners.get(definition.id()) + ")");
        }
        categories.put(definition.id(), definition);
        categoryOwners.put(definition.id(), owner);
        categoryList.add(definition);
        // The revision grows by one per accepted registration, so readers can tell the catalogue
        // changed.
        revision++;
    }

    private synchronized void addSkill(String owner, SkillDefinition definition) {
        checkOpen(owner, definition.id());
        if (skills.containsKey(definition.id())) {
            throw new IllegalArgumentException(owner + " registered the skill " + definition.id()
                    + " again (first by " + skillOwners.get(definition.id()) + ")");
        }
        // A skill's category must already be registered, so categories go in before their skills.
        // A null category is accepted.
        if (definition.category() != null && !categories.containsKey(definition.category())) {
            throw new IllegalArgumentException(owner + " registered the skill " + definition.id()
                    + " in an unknown category " + definition.category());
        }
        skills.put(definition.id(), definition);
        skillOwners.put(definition.id(), owner);
        skillList.add(definition);
        revision++;
    }

    /** Ends registration; fails if any skill needs an unknown prerequisite. */
    public synchronized void freeze() {
        // A second freeze does nothing.
        if (frozen) return;
        ArrayList<String> missing = new ArrayList<>();
        for (SkillDefinition skill : skillList) {
            for (SkillRequirement requirement : skill.prerequisites()) {
                // Prerequisites are checked only here, so a skill may name one registered after
                // it. Every gap is collected into one message.
                if (!skills.containsKey(requirement.skill())) {
                    missing.add(skill.id() + " needs " + requirement.skill() + " ("
                            + skillOwners.get(skill.id()) + ")");
                }
            }
        }
        if (!missing.isEmpty()) {
            // On failure frozen stays false, so registration stays open and freeze can be called
            // again.
            throw new IllegalStateException("Unknown prerequisite skills: " + missing);
        }
        frozen = true;
    }

    public synchronized boolean frozen() {
        return frozen;
    }

    public synchronized int revision() {
        return revision;
    }

    /** Registration order across namespaces. */
    public synchronized List<CategoryDefinition> categories() {
        // A copy, so the returned list does not change with later registrations.
        return Collections.unmodifiableList(new ArrayList<>(categoryList));
    }

    public synchronized List<SkillDefinition> skills() {
        return Collections.unmodifiableList(new ArrayList<>(skillList));
    }

    @Nullable public synchronized CategoryDefinition category(AbilityId id) {
        return categories.get(id);
    }

    @Nullable public synchronized SkillDefinition skill(AbilityId id) {
        return skills.get(id);
    }

    /** The owner a skill was registered by, or {@code null} when unknown. */
    @Nullable public synchronized String owner(AbilityId skill) {
        return skillOwners.get(skill);
    }
}
