package io.github.belleto.reacademycraft;

import host.ExampleHost;
import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.api.AbilityId;
import io.github.belleto.reacademycraft.api.AbilityRegistrar;
import io.github.belleto.reacademycraft.api.ActivationKind;
import io.github.belleto.reacademycraft.api.CategoryDefinition;
import io.github.belleto.reacademycraft.api.Presentation;
import io.github.belleto.reacademycraft.api.SkillDefinition;
import java.nio.file.Files;
import java.util.List;

/**
 * The mod as the loader and a single-player game join it, started once per test run: the example host loads
 * the mod, an add-on ("testaddon") declares one category and one passive skill while mods are constructed,
 * and a world with one player runs.
 */
public final class TestGame {
    public static final AbilityId ADDON_CATEGORY = new AbilityId("testaddon", "psi");
    public static final AbilityId ADDON_SKILL = new AbilityId("testaddon", "focus");
    private static ExampleHost host;

    private TestGame() {}

    public static synchronized ExampleHost host() {
        if (host == null) {
            try {
                host = ExampleHost.load(Files.createTempDirectory("academy-test"), h -> {
                    AbilityRegistrar addon = AbilityRegistry.INSTANCE.registrar("testaddon");
                    addon.category(new CategoryDefinition(ADDON_CATEGORY, null, List.of(1, 1, 1, 1, 1),
                            new Presentation("testaddon.psi", null, null)));
                    addon.skill(new SkillDefinition(ADDON_SKILL, ADDON_CATEGORY, 1, List.of(), ActivationKind.PASSIVE,
                            new Presentation("testaddon.focus", null, null)));
                }).startWorld();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return host;
    }
}
