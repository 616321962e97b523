// Stand-in for the game/loader type net.minecraft.tags.FluidTags: not the game, only the members the mod calls.
package net.minecraft.tags;

import net.minecraft.world.level.material.Fluid;

public class FluidTags {
    public static TagKey<Fluid> LAVA = null;
}
