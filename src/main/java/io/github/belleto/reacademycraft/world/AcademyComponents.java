/*
 * Registers three integer data components under the academy namespace, each built by the shared
 * integer helper to be saved with Codec.INT and synced to clients as a VAR_INT. The holders can be
 * read only after register has handed the deferred register to the mod bus and registration has
 * run.
 */
package io.github.belleto.reacademycraft.world;

import com.mojang.serialization.Codec;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Persistent data components for the port's items.
 */
public final class AcademyComponents {
    private static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "academy");

    /** FE held by an energy item such as the energy unit or the portable developer. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ENERGY_FE =
            integer("energy_fe");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> ENERGY =
            integer("energy");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<Integer>>
            ENERGY_REMAINDER = integer("energy_remainder");

    private AcademyComponents() {}

    /**
     * One shared builder, so all three components encode the same way; changing the codec here
     * changes the saved form of every one of them.
     */
    private static DeferredHolder<DataComponentType<?>, DataComponentType<Integer>> integer(
            String name) {
        return COMPONENTS.registerComponentType(name,
                builder -> builder.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
    }

    public static void register(IEventBus modBus) {
        COMPONENTS.register(modBus);
    }
}
