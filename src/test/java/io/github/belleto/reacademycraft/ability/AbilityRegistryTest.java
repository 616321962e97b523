/*
 * Tests the ability registry and the skill-behavior registry in two ways: the shared instances as
 * the test game leaves them after loading, and empty registries built by hand to walk each rule.
 * The rules covered are that a namespace registers only its own ids, that a skill needs its
 * category on registration and known prerequisites by freeze time, and that behaviors attach only
 * to an owner's own non-passive skills. Freezing refuses further changes, and the behavior
 * registry cannot freeze before its ability registry.
 */
package io.github.belleto.reacademycraft.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.belleto.reacademycraft.TestGame;
import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.AbilityRegistrar;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.api.CategoryDefinition;
import io.github.belleto.reacademycraft.api.Presentation;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import io.github.belleto.reacademycraft.api.SkillRequirement;
import io.github.belleto.reacademycraft.api.ActivationOutcome;
import io.github.belleto.reacademycraft.api.mc.SkillBehavior;
import io.github.belleto.reacademycraft.api.mc.SkillBehaviorRegistrar;
import java.util.List;
import org.junit.jupiter.api.Test;

class AbilityRegistryTest {
    /**
     * One shared presentation, since none of these checks reads it.
     */
    private static final Presentation NAME = new Presentation("x.name", null, null);

    private static CategoryDefinition category(AbilityId id) {
        return new CategoryDefinition(id, null, List.of(0, 1, 2, 3, 4), NAME);
    }

    private static SkillDefinition skill(AbilityId id, AbilityId category, List<SkillRequirement> needs) {
        return new SkillDefinition(id, category, 1, needs, ActivationKind.PASSIVE, NAME);
    }

    @Test
    void startRegistersBuiltinsAndAddonThenFreezes() {
        // Loading the shared game fills and freezes the real registries.
        TestGame.host();
        AbilityRegistry registry = AbilityRegistry.INSTANCE;
        assertTrue(registry.frozen());
        // 5 and 49 are the counts of built-in academy categories and skills. Adding or removing a
        // built-in one means changing these numbers.
        assertEquals(5, registry.categories().stream().filter(c -> c.id().isAcademy()).count());
        assertEquals(49, registry.skills().stream().filter(s -> s.id().isAcademy()).count());
        assertNotNull(registry.skill(TestGame.ADDON_SKILL));
        assertEquals("testaddon", registry.owner(TestGame.ADDON_SKILL));
        AbilityRegistrar late = registry.registrar("testaddon");
        // A registrar fetched after the freeze is still handed out, but it refuses registration
        // with IllegalStateException.
        assertThrows(IllegalStateException.class, () -> late.category(category(new AbilityId("testaddon", "late"))));
    }

    @Test
    void refusesForeignNamespaceOrphanSkillAndUnknownPrerequisite() {
        AbilityRegistry registry = AbilityRegistry.empty();
        AbilityRegistrar addon = registry.registrar("other");
        // The "other" namespace may not register an academy id.
        assertThrows(IllegalArgumentException.class, () -> addon.category(category(AbilityId.academy("fake"))));
        AbilityId cat = new AbilityId("other", "cat");
        // A skill whose category is not registered yet is refused at once.
        assertThrows(IllegalArgumentException.class,
                () -> addon.skill(skill(new AbilityId("other", "early"), cat, List.of())));
        addon.category(category(cat));
        // An unknown prerequisite is accepted here and caught only when the registry freezes.
        addon.skill(skill(new AbilityId("other", "needy"), cat,
                List.of(new SkillRequirement(new AbilityId("other", "missing"), 0.5F))));
        // The failed freeze leaves the registry open, so the missing skill can still be added and
        // the next freeze succeeds.
        assertThrows(IllegalStateException.class, registry::freeze);
        assertFalse(registry.frozen());
        addon.skill(skill(new AbilityId("other", "missing"), cat, List.of()));
        registry.freeze();
        assertTrue(registry.frozen());
    }

    @Test
    void behaviorsRegisterOnlyForOwnNonPassiveAddonSkillsAndBeforeTheFreeze() {
        // SkillBehavior accepts a lambda for start, so its other methods have default bodies.
        SkillBehavior behavior = ctx -> ActivationOutcome.STARTED;
        TestGame.host();
        assertNotNull(SkillBehaviorRegistry.INSTANCE.behavior(TestGame.ADDON_HELD));
        // The shared behavior registry is frozen after loading, so even re-registering the
        // add-on's own held skill throws.
        assertThrows(IllegalStateException.class,
                () -> SkillBehaviorRegistry.INSTANCE.registrar("testaddon").behavior(TestGame.ADDON_HELD, behavior));
        AbilityRegistry registry = AbilityRegistry.empty();
        AbilityRegistrar addon = registry.registrar("other");
        AbilityId cat = new AbilityId("other", "cat"), held = new AbilityId("other", "held"), calm = new AbilityId("other", "calm");
        addon.category(category(cat));
        addon.skill(new SkillDefinition(held, cat, 1, List.of(), ActivationKind.HELD, NAME));
        addon.skill(skill(calm, cat, List.of()));
        // forTest binds a fresh behavior registry to this unfrozen ability registry.
        SkillBehaviorRegistry behaviors = SkillBehaviorRegistry.forTest(registry);
        SkillBehaviorRegistrar own = behaviors.registrar("other");
        // These are refused with IllegalArgumentException: an academy skill, a registrar for
        // another namespace, and a passive skill.
        assertThrows(IllegalArgumentException.class, () -> own.behavior(AbilityId.academy("railgun"), behavior));
        assertThrows(IllegalArgumentException.class, () -> behaviors.registrar("thief").behavior(held, behavior));
        assertThrows(IllegalArgumentException.class, () -> own.behavior(calm, behavior));
        // The behavior registry cannot freeze while its ability registry is still open.
        assertThrows(IllegalStateException.class, behaviors::freeze);
        registry.freeze();
        // The freeze still fails here and succeeds only after held has its behavior below.
        assertThrows(IllegalStateException.class, behaviors::freeze);
        // Registration stays open after the ability registry freezes. Only the behavior registry's
        // own freeze closes it.
        own.behavior(held, behavior);
        // A second behavior for the same skill is refused.
        assertThrows(IllegalArgumentException.class, () -> own.behavior(held, behavior));
        behaviors.freeze();
        assertTrue(behaviors.frozen());
    }
}
