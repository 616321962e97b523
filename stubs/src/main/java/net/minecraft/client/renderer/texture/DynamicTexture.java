// Stand-in for the game's DynamicTexture (not the game): rendering is a no-op (nothing is drawn); only the shape the mod builds on.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    protected DynamicTexture() {}
    /**
     * The image is ignored here; nothing is uploaded.
     */
    public DynamicTexture(Supplier<String> p0, NativeImage p1) {}
}
