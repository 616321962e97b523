// Stand-in for the game/loader type net.minecraft.client.renderer.texture.DynamicTexture: not the game, only the members the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    protected DynamicTexture() {}
    public DynamicTexture(Supplier<String> p0, NativeImage p1) {}
}
