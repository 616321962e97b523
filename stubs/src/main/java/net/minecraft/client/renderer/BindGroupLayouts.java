// Stand-in for the game's BindGroupLayouts (not the game): the vanilla uniform layouts.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.pipeline.BindGroupLayout;
import com.mojang.blaze3d.shaders.UniformType;

public class BindGroupLayouts {
    public static final BindGroupLayout MATRICES_PROJECTION = BindGroupLayout.builder().withUniform("Projection", UniformType.UNIFORM_BUFFER).build();
    public static final BindGroupLayout SAMPLER0 = BindGroupLayout.builder().withUniform("Sampler0", UniformType.SAMPLER).build();
    public static final BindGroupLayout SAMPLER0_SAMPLER1 = BindGroupLayout.builder().withUniform("Sampler0", UniformType.SAMPLER)
            .withUniform("Sampler1", UniformType.SAMPLER).build();
}
