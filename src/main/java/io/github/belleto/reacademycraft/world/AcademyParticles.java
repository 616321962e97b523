/*
 * Registers the academy namespace's particle types; md is a simple particle type with no options.
 * `register` binds the holder through the mod bus.
 */
package io.github.belleto.reacademycraft.world;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The mod's particle types. */
public final class AcademyParticles {
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "academy");

    /** The dark matter particle strewn along small rays. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> MD =
            PARTICLES.register("md", () -> new SimpleParticleType(false));

    private AcademyParticles() {}

    /**
     * Call this with the mod's event bus before reading MD, since the holder has no value until
     * registration runs.
     */
    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
