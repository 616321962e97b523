// Stand-in for the game's DataComponentMap (not the game): a read-only set of component values.
package net.minecraft.core.component;

import java.util.Map;
import java.util.Set;

public interface DataComponentMap {
    DataComponentMap EMPTY = of(Map.of());

    /** Null when the component is absent. */
    <T> T get(DataComponentType<? extends T> type);
    Set<DataComponentType<?>> keySet();

    static DataComponentMap of(Map<DataComponentType<?>, Object> values) {
        Map<DataComponentType<?>, Object> copy = Map.copyOf(values);
        return new DataComponentMap() {
            @SuppressWarnings("unchecked")
            @Override public <T> T get(DataComponentType<? extends T> type) { return (T) copy.get(type); }
            @Override public Set<DataComponentType<?>> keySet() { return copy.keySet(); }
        };
    }
}
