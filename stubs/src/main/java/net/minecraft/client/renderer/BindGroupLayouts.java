// Stand-in for the game/loader type net.minecraft.client.renderer.BindGroupLayouts: not the game, only the members the mod calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BindGroupLayout;

public class BindGroupLayouts {
    public static BindGroupLayout MATRICES_PROJECTION = null;
    public static BindGroupLayout SAMPLER0 = null;
    public static BindGroupLayout SAMPLER0_SAMPLER1 = null;
}
