// Stand-in for the game's Fluids (not the game): the fluids the stand-in world can hold, registered with their tags.
package net.minecraft.world.level.material;

import java.util.List;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;

/**
 * Unlike the game, there is no flowing water or lava, so each fluid tag holds one fluid.
 */
public final class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid(0.0F, true));
    public static final Fluid WATER = register("water", new Fluid(100.0F, false));
    public static final Fluid LAVA = register("lava", new Fluid(100.0F, false));

    private Fluids() {
    }

    // Water and lava are members of the fluid tags of the same name, which entity fluid checks read.
    private static Fluid register(String name, Fluid fluid) {
        Identifier id = Identifier.withDefaultNamespace(name);
        fluid.holder = BuiltInRegistries.<Fluid>lookup(Registries.FLUID).register(ResourceKey.create(Registries.FLUID, id), fluid);
        if (fluid != EMPTY && !name.equals("empty")) fluid.holder.bindTags(List.of(TagKey.create(Registries.FLUID, id)));
        return fluid;
    }
}
