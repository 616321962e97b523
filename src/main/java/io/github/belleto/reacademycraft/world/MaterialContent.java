/*
 * Registers the material items into one item register and keeps each holder under a name, so
 * `item` can turn a name used elsewhere into the registered item. The registration calls run while
 * the map is built, during class initialisation.
 */
package io.github.belleto.reacademycraft.world;

import io.github.belleto.reacademycraft.world.item.EnergyUnit;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Material items, looked up by name. */
public final class MaterialContent {
    private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, "academy");
    /**
     * Map.of rejects duplicate keys. Each key repeats its registry path by hand, so renaming one
     * means changing both.
     */
    private static final Map<String, DeferredHolder<Item, ? extends Item>> BY_NAME = Map.of(
            "energy_unit", AcademyIds.register(ITEMS, "energy_unit", () -> new EnergyUnit(AcademyIds.item())),
            // The built-in categories name these as their factor items, which a developer looks for.
            "factor_electromaster", plain("factor_electromaster"), "factor_meltdowner", plain("factor_meltdowner"),
            "factor_teleporter", plain("factor_teleporter"), "factor_vecmanip", plain("factor_vecmanip"),
            "factor_dark_matter", plain("factor_dark_matter"));

    private MaterialContent() {}

    /**
     * A factor item is a plain Item built with AcademyIds.item() properties, registered under the
     * given name.
     */
    private static DeferredHolder<Item, Item> plain(String name) {
        return AcademyIds.register(ITEMS, name, () -> new Item(AcademyIds.item()));
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }

    /** Throws for a name that is not a material, so a misspelt name fails where it is used. */
    public static Item item(String name) {
        // The holder has an item only once registration has run, so call this after that. An
        // unknown name gives null here, which turns into the exception below.
        DeferredHolder<Item, ? extends Item> holder = BY_NAME.get(name);
        if (holder == null) throw new IllegalArgumentException("No material " + name);
        return holder.get();
    }
}
