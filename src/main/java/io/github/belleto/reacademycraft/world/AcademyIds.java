package io.github.belleto.reacademycraft.world;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Derived registry identifiers, stated once.
 *
 * <p>An entry registered through {@link #register} makes the id it is registered under available
 * to the property builders below while its supplier runs, so item and block properties get their
 * id without repeating the registry name by hand.
 */
public final class AcademyIds {
    private AcademyIds() {}

    /**
     * Registers an entry, making its full id available to the property builders while the supplier
     * runs.
     */
    public static <R, T extends R> DeferredHolder<R, T> register(DeferredRegister<R> register,
            String id, Supplier<? extends T> supplier) {
        // The full id is built from the register's own namespace before the supplier is deferred.
        Identifier full = Identifier.fromNamespaceAndPath(register.getNamespace(), id);
        return register.register(id, () -> {
            // The id is visible only on the thread running the supplier.
            CURRENT.set(full);
            try {
                return supplier.get();
            } finally {
                // Cleared in finally, so a throwing supplier cannot leave a stale id for later
                // property builders on this thread.
                CURRENT.remove();
            }
        });
    }

    /** Set by {@link #register} for the duration of the supplier. */
    private static final ThreadLocal<Identifier> CURRENT = new ThreadLocal<>();

    /**
     * Throws when properties are built outside a supplier passed to register, because no id is set
     * then.
     */
    private static Identifier current() {
        Identifier id = CURRENT.get();
        if (id == null) {
            throw new IllegalStateException("Properties made outside AcademyIds.register");
        }
        return id;
    }

    public static ResourceKey<Item> itemKey() {
        return ResourceKey.create(Registries.ITEM, current());
    }

    public static ResourceKey<Block> blockKey() {
        return ResourceKey.create(Registries.BLOCK, current());
    }

    /**
     * Must be called inside the supplier, like every property builder here.
     */
    public static Item.Properties item() {
        return new Item.Properties().setId(itemKey());
    }

    /**
     * For a block's item form: uses the block description prefix for its translation key.
     */
    public static Item.Properties blockItem() {
        return item().useBlockDescriptionPrefix();
    }

    /**
     * Block properties get their id the same way and have the same precondition.
     */
    public static BlockBehaviour.Properties block() {
        return BlockBehaviour.Properties.of().setId(blockKey());
    }
}
