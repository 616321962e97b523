// Stand-in for the game's CommandEncoder (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.textures.GpuTexture;
import com.mojang.blaze3d.textures.GpuTextureView;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;
import org.joml.Vector4fc;

public interface CommandEncoder {
    public default void clearColorTexture(GpuTexture p0, Vector4fc p1) {}
    /**
     * Returns null here; the game opens a pass on these textures.
     */
    public default RenderPass createRenderPass(Supplier<String> p0, GpuTextureView p1, Optional<Vector4fc> p2, GpuTextureView p3, OptionalDouble p4) { return null; }
}
