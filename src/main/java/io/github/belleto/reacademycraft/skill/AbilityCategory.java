/*
 * Identifies an ability category by its identifier alone. The four constants build ids in the
 * AbilityRegistry.ACADEMY namespace. byFactor turns a factor item stack into a category by
 * scanning the registry's definitions for the one whose factor item has the stack's item key.
 * Because only the id is compared, a category made here, from the registry or anywhere else is
 * interchangeable.
 */
package io.github.belleto.reacademycraft.skill;

import io.github.belleto.reacademycraft.ability.AbilityRegistry;
import io.github.belleto.reacademycraft.ability.RegistryViews;
import io.github.belleto.reacademycraft.api.CategoryDefinition;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/**
 * A category by id. The registry ({@link AbilityRegistry}) holds the definitions; the constants name the
 * four built-in categories the code refers to directly. Instances compare by id, so the category
 * {@link #byFactor} finds for an add-on or dark matter factor equals any other instance of that id.
 */
public record AbilityCategory(Identifier id) {
    public static final AbilityCategory ELECTROMASTER = of("electromaster");
    public static final AbilityCategory MELTDOWNER = of("meltdowner");
    public static final AbilityCategory TELEPORTER = of("teleporter");
    public static final AbilityCategory VECMANIP = of("vecmanip");

    private static AbilityCategory of(String path) {
        return new AbilityCategory(Identifier.fromNamespaceAndPath(AbilityRegistry.ACADEMY, path));
    }

    /** The registered category whose factor item the stack holds, or null for anything else. */
    @Nullable
    public static AbilityCategory byFactor(ItemStack stack) {
        if (stack == null || stack.isEmpty()) return null;
        Identifier item = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // The first definition whose factor item matches wins; definitions without a factor item
        // are skipped.
        for (CategoryDefinition category : AbilityRegistry.INSTANCE.categories())
            if (category.factorItem() != null && RegistryViews.location(category.factorItem()).equals(item))
                return new AbilityCategory(RegistryViews.location(category.id()));
        return null;
    }
}
