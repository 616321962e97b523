// Stand-in for the loader's registry set-up (not the loader): posts one RegisterEvent per registry some
// DeferredRegister targets. Registries that others depend on go first (components, fluid types and fluids before blocks, blocks
// before items and block entity types); the rest follow in the order they were first targeted.
package net.neoforged.neoforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public final class RegistryManager {
    private static final List<String> FIRST = List.of("sound_event", "data_component_type", "fluid_type", "fluid", "mob_effect",
            "particle_type", "block", "entity_type", "item", "block_entity_type");
    private static final Set<ResourceKey<? extends Registry<?>>> TARGETED = new CopyOnWriteArraySet<>();

    private RegistryManager() {}

    static void target(ResourceKey<? extends Registry<?>> key) { TARGETED.add(key); }

    /** Posts RegisterEvent on {@code modBus} for every targeted registry, in dependency order. */
    public static void postRegisterEvents(IEventBus modBus) {
        List<ResourceKey<? extends Registry<?>>> keys = new ArrayList<>(TARGETED);
        keys.sort((a, b) -> Integer.compare(rank(a), rank(b)));
        for (ResourceKey<? extends Registry<?>> key : keys)
            modBus.post(new RegisterEvent(key, BuiltInRegistries.lookup(key)));
    }

    private static int rank(ResourceKey<? extends Registry<?>> key) {
        int i = FIRST.indexOf(key.identifier().getPath());
        return i < 0 ? FIRST.size() : i;
    }
}
