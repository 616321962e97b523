// Stand-in for the game/loader type com.mojang.blaze3d.systems.CommandEncoder: not the game, only the members the mod calls.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;
import org.joml.Vector4fc;

public interface CommandEncoder {
    public default void clearColorTexture(GpuTexture p0, Vector4fc p1) {}
    public default RenderPass createRenderPass(Supplier<String> p0, GpuTextureView p1, Optional<Vector4fc> p2, GpuTextureView p3, OptionalDouble p4) { return null; }
}
