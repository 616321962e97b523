// Stand-in for the game/loader type com.mojang.blaze3d.textures.GpuSampler: not the game, only the members the mod calls.
package com.mojang.blaze3d.textures;


public abstract class GpuSampler {
}
