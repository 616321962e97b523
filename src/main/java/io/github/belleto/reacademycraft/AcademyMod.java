/*
 * Starts the mod and fixes the order in which its parts come up. On construction it hooks
 * networking, content, capabilities, effects, components, materials, phases, particles and sounds
 * onto the mod bus. It then backs up and registers the common config, and leaves the rest to
 * common setup. Setup builds the add-on skill configs, freezes the ability catalogue, then the
 * behavior registry, and registers the death order; each step reads what the step before it
 * closed.
 */
package io.github.belleto.reacademycraft;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.SkillBehaviorRegistry;
import io.github.belleto.reacademycraft.config.AcademyConfig;
import io.github.belleto.reacademycraft.config.AddonSkillConfig;
import io.github.belleto.reacademycraft.config.CapacityConfigMigration;
import io.github.belleto.reacademycraft.network.AcademyNetwork;
import io.github.belleto.reacademycraft.skill.DeathOrder;
import io.github.belleto.reacademycraft.world.AcademyCapabilities;
import io.github.belleto.reacademycraft.world.AcademyComponents;
import io.github.belleto.reacademycraft.world.AcademyContent;
import io.github.belleto.reacademycraft.world.AcademyEffects;
import io.github.belleto.reacademycraft.world.AcademyParticles;
import io.github.belleto.reacademycraft.world.AcademySounds;
import io.github.belleto.reacademycraft.world.MaterialContent;
import io.github.belleto.reacademycraft.world.PhaseContent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.fml.loading.FMLPaths;

/**
 * The mod's start: the loader constructs it once and hands it the mod bus. It calls the
 * registration hooks that nothing else calls.
 */
@Mod(AbilityRegistry.ACADEMY)
public final class AcademyMod {
    public AcademyMod(IEventBus modBus, ModContainer container) {
        AcademyNetwork.register(modBus);
        AcademyContent.register(modBus);
        AcademyCapabilities.register(modBus);
        AcademyEffects.register(modBus);
        AcademyComponents.register(modBus);
        MaterialContent.register(modBus);
        PhaseContent.register(modBus);
        AcademyParticles.register(modBus);
        AcademySounds.register(modBus);
        // The backup must see the file as the previous version left it, before the spec loads it.
        CapacityConfigMigration.backUpBeforeLoad(FMLPaths.CONFIGDIR.get());
        // The common config is read from academy-common.toml in the same config directory the
        // backup step was given.
        container.registerConfig(ModConfig.Type.COMMON, AcademyConfig.SPEC, "academy-common.toml");
        // What needs every mod constructed waits for FMLCommonSetupEvent, so it is a listener and
        // not a call here.
        modBus.addListener(AcademyMod::setup);
    }

    /**
     * Common setup runs after every mod was constructed, so add-ons have declared their
     * categories and skills by then; only then may their config files be built and the
     * catalogue close.
     */
    private static void setup(FMLCommonSetupEvent event) {
        // Runs before the freeze, so it sees the catalogue still open.
        AddonSkillConfig.register(AbilityRegistry.INSTANCE);
        AbilityRegistry.INSTANCE.freeze();
        // Only a frozen catalogue tells which add-on skills still lack a behavior.
        SkillBehaviorRegistry.INSTANCE.freeze();
        // Comes last, after both registries are frozen.
        DeathOrder.register();
    }
}
