// Stand-in for the game/loader type net.minecraft.util.valueproviders.SampledFloat: not the game, only the members the mod calls.
package net.minecraft.util.valueproviders;


public interface SampledFloat {
}
