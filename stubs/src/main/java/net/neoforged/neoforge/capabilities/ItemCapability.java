// Stand-in for the loader's ItemCapability (not the loader): a named capability of item stacks, with the providers
// registered per item (RegisterCapabilitiesEvent) and the lookup ItemStack.getCapability uses.
package net.neoforged.neoforge.capabilities;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class ItemCapability<T, C> {
    private final Identifier name;
    private final Map<Item, ICapabilityProvider<ItemStack, C, T>> providers = new ConcurrentHashMap<>();

    private ItemCapability(Identifier name) { this.name = name; }

    public static <T, C> ItemCapability<T, C> create(Identifier name) { return new ItemCapability<>(name); }

    public Identifier name() { return name; }

    void register(Item item, ICapabilityProvider<ItemStack, C, T> provider) {
        // The loader accepts several providers for one item and returns the first non-null result;
        // this stub throws on the second.
        if (providers.putIfAbsent(item, provider) != null)
            throw new IllegalArgumentException("Duplicate provider of " + name + " for " + item);
    }

    /** The capability of {@code stack}, or null for an empty stack or an item without a provider. */
    public T getCapability(ItemStack stack, C context) {
        if (stack.isEmpty()) return null;
        ICapabilityProvider<ItemStack, C, T> provider = providers.get(stack.getItem());
        return provider == null ? null : provider.getCapability(stack, context);
    }

    @Override
    public String toString() { return "ItemCapability[" + name + "]"; }
}
