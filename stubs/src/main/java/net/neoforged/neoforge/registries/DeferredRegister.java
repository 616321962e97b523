// Stand-in for the game/loader type net.neoforged.neoforge.registries.DeferredRegister: not the game, only the members the mod calls.
package net.neoforged.neoforge.registries;

import java.util.function.Supplier;
import java.util.function.UnaryOperator;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.IEventBus;

public class DeferredRegister<T> {
    public static <T> DeferredRegister<T> create(ResourceKey<? extends Registry<T>> p0, String p1) { throw new UnsupportedOperationException("stand-in: create"); }
    public static DeferredRegister.DataComponents createDataComponents(ResourceKey<Registry<DataComponentType<?>>> p0, String p1) { throw new UnsupportedOperationException("stand-in: createDataComponents"); }
    public String getNamespace() { throw new UnsupportedOperationException("stand-in: getNamespace"); }
    public <I> DeferredHolder<T,I> register(String p0, Supplier<? extends I> p1) { throw new UnsupportedOperationException("stand-in: register"); }
    public void register(IEventBus p0) {}

    public static class DataComponents extends DeferredRegister<DataComponentType<?>> {
        public <D> DeferredHolder<DataComponentType<?>,DataComponentType<D>> registerComponentType(String p0, UnaryOperator<DataComponentType.Builder<D>> p1) { throw new UnsupportedOperationException("stand-in: registerComponentType"); }
    }
}
